/*
 * Shows and edits the signed-in user's profile: avatar, nickname, mobile, city and gender, plus
 * logout and account deletion. Display values are read from MmkvStore keys and written back there
 * when a server call reports success. The avatar takes this path: a chooser overlay, a permission
 * request, the camera or the gallery, onActivityResult, a system crop activity, uploadHeadIcon2,
 * and then the upload callbacks, which store the new URL and notify AccountManager observers.
 * Gender is picked in a popup into selectedGender, and confirming sends it with updateSex. The
 * fragment registers as an AccountManager observer in initData and unregisters in onDestroyView,
 * so refresh notifications reach it only while its view exists.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.branefen.aicar.R;
import com.branefen.aicar.glpush.GLRegisterManager;
import com.branefen.aicar.ui.activity.account.MyAccountInfoActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.BitmapUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.inface.account.AccountHeadIconCallBack;
import com.branefen.libaccount.http.inface.account.OFFAccountCallBack;
import com.branefen.libaccount.http.inface.person.GetUpdataSexCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * The fragment implements the account, avatar-upload, account-deletion and gender-update callback
 * interfaces, so it passes itself as the listener to LoginManager and AccountManager calls and
 * receives their results in the override methods below.
 */
public class PersonalSettingFragment extends BaseFragment implements View.OnClickListener, AccountManager.IUpdateAcountInfoObserver, AccountHeadIconCallBack, OFFAccountCallBack, GetUpdataSexCallBack {

    /**
     * Used both as the log tag and as the analytics page name, so onPageStart and onPageEnd report
     * the same page.
     */
    private String tag = "PersonalSettingFragment";

    //返回
    private LinearLayout returnLayout;
    private ImageView backImage;

    //标题
    private TextView titleText;

    //布局控件
    private RelativeLayout headIconLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout mobileLayout;

    private ImageView headIconView;
    private ImageView headIconNextView;
    private ImageView nicknameNextView;
    private ImageView genderNextView;

    private TextView genderText;
    private TextView cityText;
    private TextView nicknameText;
    private TextView mobileText;
    private TextView accountOffText;

    //退出按钮
    private Button logoutButton;
    private GlDialog unregisterDialog;

    //头像选择布局
    private View headIconChoiceView;

    /**
     * Local path of the avatar image to upload. openCamera sets it below API 23, openGallery sets
     * it, and cropPicture sets it. uploadHeadIcon2 reports a failure when it is empty.
     */
    private String headIconPath;
    /**
     * Output URI given to the camera intent, read back in onActivityResult to start cropping the
     * captured photo.
     */
    private Uri photoUri;
    private String nickName;
    /**
     * Built and locked in loadHeadIcon, which runs from onCreateView, and reused by
     * uploadHeadIcon2 to show the freshly cropped local file with the same sizing and circle crop.
     */
    private RequestOptions requestOptions;

    /**
     * Request codes matched in onRequestPermissionsResult to decide whether a grant opens the
     * camera or the gallery.
     */
    private final int permissionCameraCode = 6;
    private final int permissionGalleryCode = 7;

    /**
     * The three activity request codes are 1 << 12 = 4096, 1 << 13 = 8192 and 12288 = 4096 + 8192.
     * They are all distinct, so onActivityResult can tell a gallery pick, a camera shot and a crop
     * apart.
     */
    public final int requestPickImage = 1 << 12;
    public final int requestCamera = 1 << 13;
    public final int requestCrop = 12288;
    /**
     * Passed as outputX and outputY to the crop intent, so the cropped avatar is 320 by 320
     * pixels.
     */
    public final int cropSize = 320;//头像图片尺寸
    /**
     * 性别：未知
     */
    private final int genderUnknown = 0;
    /**
     * 性别：男
     */
    private final int genderMale = 1;

    /**
     * 性别：女
     */
    private final int genderFemale = 2;

    /**
     * Static, so the static click handlers onPopupClickDismiss and onCancelClick can reach it.
     * Every dismiss path sets it back to null.
     */
    private static PopupWindow genderPopup;
    /**
     * Reset to unknown each time the popup opens. onGenderConfirm sends an update only after a
     * list row has changed it.
     */
    private int selectedGender = genderUnknown;
    private SettingAdapter genderAdapter;

    /**
     * Last gender value taken from storage or from the displayed text. onGetUpdataSexFailure uses
     * it to put the old label back.
     */
    private int gender = 0;

    private View rootView;

    /**
     * 获取fragment的实例
     */
    public static PersonalSettingFragment newInstance(){
        // Starts with an empty argument bundle, since the fragment reads all its data from
        // MmkvStore and the account managers.
        Bundle args = new Bundle();
        PersonalSettingFragment fragment = new PersonalSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews must bind the widgets before initData fills them with the
        // avatar and user info.
        rootView = inflater.inflate(R.layout.layout_personal_setting,null);
        initViews(rootView);
        initData();
        initListeners();
        return rootView;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        //返回
        returnLayout = view.findViewById(R.id.ll_return_view);
        // Every row, arrow and button routes to the single onClick switch below, keyed by view id.
        returnLayout.setOnClickListener(this);
        backImage = view.findViewById(R.id.iv_common_back);

        //布局控件
        headIconLayout = view.findViewById(R.id.ll_person_head_icon);
        nicknameLayout = view.findViewById(R.id.ll_person_nickname);
        mobileLayout = view.findViewById(R.id.ll_person_mobile);

        headIconView = view.findViewById(R.id.iv_person_headicon);
        headIconNextView = view.findViewById(R.id.iv_person_headicon_next);
        nicknameNextView = view.findViewById(R.id.iv_person_nickname_next);
        genderNextView = view.findViewById(R.id.iv_person_gender_next);
        genderNextView.setOnClickListener(this);

        genderText = view.findViewById(R.id.tv_person_gender);
        cityText = view.findViewById(R.id.tv_person_city_name);
        nicknameText = view.findViewById(R.id.tv_person_nickname);
        mobileText = view.findViewById(R.id.tv_person_moblile);

        //标题
        titleText = view.findViewById(R.id.tv_common_title_name);
        titleText.setText(R.string.personal_setting_title);

        //退出按钮
        logoutButton = view.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        //账号注销
        accountOffText = view.findViewById(R.id.tv_account_off);
        accountOffText.setOnClickListener(this);

        backImage.setOnClickListener(this);

        headIconLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);

        headIconView.setOnClickListener(this);
        headIconNextView.setOnClickListener(this);
        nicknameNextView.setOnClickListener(this);

        // These rows have no stored field and are wired only for clicks. The mobile row is
        // registered a second time here, which is harmless because setOnClickListener replaces the
        // listener.
        view.findViewById(R.id.ll_person_gender).setOnClickListener(this);
        view.findViewById(R.id.ll_person_city_name).setOnClickListener(this);
        view.findViewById(R.id.iv_person_city_name_next).setOnClickListener(this);
        view.findViewById(R.id.ll_person_mobile).setOnClickListener(this);
    }

    /**
     * 初始化变量
     */
    private void initData() {
        // Paired with unregisterListener in onDestroyView. Observer callbacks may arrive while the
        // view is alive and call back into loadHeadIcon or loadUserInfo.
        AccountManager.getInstance().registerListener(this);
        loadHeadIcon();
        loadUserInfo();
    }

    /**
     * 加载头像
     */
    private void loadHeadIcon() {
        String headIconUrl = MmkvStore.getString("pref_headicon_path", "");
        // Sets a 120×120 request, no fade, caching of the transformed resource, the default user
        // icon as placeholder and error image, and a circle crop. lock() makes the options
        // immutable so uploadHeadIcon2 can safely reuse them.
        requestOptions = new RequestOptions().override(120, 120).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.my_user_icon).error(R.drawable.my_user_icon).circleCrop().lock();

        Glide.with(getActivity()).load(headIconUrl).apply(requestOptions).into(headIconView);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // If no mobile number is cached, it is taken from the login user info and written back to
        // the cache so later loads skip this lookup.
        String mobile = MmkvStore.getString("pref_mobile", "");
        if (TextUtils.isEmpty(mobile)){
            if (LoginManager.getInstance().getLoginUserInfo() != null){
                mobile = LoginManager.getInstance().getLoginUserInfo().getMobile();
                MmkvStore.putString("pref_mobile", mobile);
            }
        }
        mobileText.setText(mobile);

        nickName = MmkvStore.getString("pref_nickname", "");
        // An empty nickname falls back to showing the mobile number, so the row is never blank
        // while a mobile number is known.
        if (!TextUtils.isEmpty(nickName)){
            nicknameText.setText(nickName);
        }else {
            nicknameText.setText(mobile);
        }

        String city = MmkvStore.getString("pref_city_name", "");
        if (!TextUtils.isEmpty(city)){
            cityText.setText(city);
        }else {
            cityText.setText("");
        }

        // A missing key gives 0, which getGenderText maps to empty text, the same as an explicit
        // unknown.
        gender = MmkvStore.getInt("pref_gender",0);
        String genderStr = getGenderText(gender);
        genderText.setText(genderStr);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {

    }

    /**
     * 展示头像选择布局
     */
    private void showHeadIconChoice(){
        // Inflated once and added directly to the activity's decor view, so the chooser overlays
        // the whole window rather than the fragment's layout. Its four click listeners are
        // attached only at this first creation.
        if (headIconChoiceView == null) {
            headIconChoiceView = LayoutInflater.from(getActivity()).inflate(R.layout.mine_headicon_choice, null);
            ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
            viewGroup.addView(headIconChoiceView);
            headIconChoiceView.findViewById(R.id.from_camera).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.from_gallery).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.cancel).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.view_bg).setOnClickListener(this);
        }
        headIconChoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏头像选择布局
     */
    private void hideHeadIconChoice(){
        if (headIconChoiceView != null){
            headIconChoiceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟页面统计
        MobclickAgent.onPageStart(tag);
        //初始化性别数据
        initGenderOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟页面统计
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroyView() {
        // The overlay belongs to the activity window, not this fragment's view tree. It is
        // detached by hand here, otherwise it would stay on screen after the fragment's view is
        // destroyed.
        if (headIconChoiceView != null && headIconChoiceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headIconChoiceView.getParent()).removeView(headIconChoiceView);
        }
        headIconChoiceView = null;
        AccountManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.iv_common_back:
            case R.id.ll_return_view:
                // The host activity must implement ISupportActivity, or the cast throws a
                // ClassCastException. The null check covers clicks that arrive after detach.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            case R.id.iv_person_headicon:
                showHeadIconPreview();
                break;
            //头像布局
            case R.id.ll_person_head_icon:
            case R.id.iv_person_headicon_next:
                showHeadIconChoice();
                break;

            //昵称布局
            case R.id.ll_person_nickname:
            case R.id.iv_person_nickname_next:
                // Opens the nickname editor. Any change returns through the updateNickName
                // observer callback, which reloads the user info.
                start(EditNickNameFragment.newInstance());
                break;

            case R.id.ll_person_gender:
            case R.id.iv_person_gender_next:
                //用户点击后，当前显示的是更改之后的文本信息，需要根据当前文本获取相对于的性别值，并更改他的性别
                updateGenderFromText();
                // Runs after updateGenderFromText, so gender holds the value currently displayed
                // before a new choice is made.
                showGenderPopup();
                break;

            case R.id.ll_person_city_name:
            case R.id.iv_person_city_name_next:
                if (getActivity() != null) {
                    ((MyAccountInfoActivity) getActivity()).openCitySelector();
                }
                break;

            case R.id.ll_person_mobile:
                // The mobile row is intentionally inert.
                break;

            case R.id.btn_logout:
                logout();
                break;

            case R.id.tv_account_off:
                showUnregisterDialog();
                break;

            // 头像弹框
            case R.id.cancel:
                hideHeadIconChoice();
                break;
            case R.id.view_bg:
                hideHeadIconChoice();
                break;

            case R.id.from_camera:
                // Without camera permission, the explanation dialog is shown first and the runtime
                // request is made only after the user confirms. In both branches openCamera runs
                // only from the onComplete callback. The overlay is hidden right after the request
                // is issued, without waiting for its result.
                if (!Permissions.hasCameraPermission(getContext())) {
                    Permissions.requestCameraAndStoragePermissions(getContext(), new PermissionDialogs.DialogCallback() {

                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void confirm() {
                            Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                                @Override
                                public void onComplete() {
                                    openCamera();
                                }
                            });
                        }
                    });
                } else {
                    Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                        @Override
                        public void onComplete() {
                            openCamera();
                        }
                    });
                }
                hideHeadIconChoice();
                break;

            case R.id.from_gallery:
                hideHeadIconChoice();
                // The gallery path hides the overlay first, then requests storage permission and
                // opens the picker from onComplete.
                Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete() {
                        openGallery();
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * 更新性别值
     */
    private void updateGenderFromText(){
        // The displayed text is compared with the same two literals that getGenderText returns.
        // Any other text, including the empty label for unknown, gives genderUnknown.
        String gendetTxt = genderText.getText().toString();
        if ("男".equalsIgnoreCase(gendetTxt)){
            gender = genderMale;
        }else if ("女".equalsIgnoreCase(gendetTxt)){
            gender = genderFemale;
        }else {
            gender = genderUnknown;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        LogUtils.e(tag, "onBackPressedSupport = ");
        // A back press first hides the avatar chooser. Back handling is still passed to the
        // superclass, so the press is not consumed here.
        hideHeadIconChoice();
        return super.onBackPressedSupport();
    }

    /**
     * 退出登录
     */
    private void logout(){
        //清除登录状态
        LoginManager.getInstance().clearLoginStatus();
        // After local login state is cleared, the push registration manager is told the user left,
        // and then the page is popped.
        GLRegisterManager.getInstance().exitLgoin();
        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * 展示注销账号dialog
     */
    public void showUnregisterDialog() {
        if (unregisterDialog == null) {
            // The message is formatted with the app name. The dialog is built once and reused on
            // later clicks.
            String message = String.format(getString(R.string.text_app_unregister_account), AppSrcConst.appName);
            unregisterDialog = new GlDialog.Builder(getActivity())
                    .setTitleHidden(true)
                    .setMessage(message)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                        // The confirm handler closes the dialog, shows a loading indicator and
                        // requests deletion. onOFFAccountSuccess and onOFFAccountFailure close the
                        // indicator.
                        unregisterDialog.dismiss();
                        LoadingDialog.getInstance().showLoadingDialog("");
                        LoginManager.getInstance().offAccount(PersonalSettingFragment.this, getActivity());
                    })
                    .setCanceledOnTouchOutside(true).buildConfirmDialog();
        }
        unregisterDialog.show();
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            // Returns null when external storage is not mounted.
            File headIconFile = getHeadIconFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //照片保存的地址设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the camera receives a content URI from FileProvider under this
                // authority. Below that it gets a plain file URI, and headIconPath is recorded. If
                // headIconFile is null on the newer branch, getUriForFile throws; the catch below
                // prints the exception and no camera is started.
                photoUri = FileProvider.getUriForFile(getActivity(), "com.branefen.aicar.provider", headIconFile);//通过FileProvider创建一个content类型的Uri进行封装
            } else if (headIconFile != null) {
                headIconPath = headIconFile.getPath();
                photoUri = Uri.fromFile(headIconFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//设置Uri
            startActivityForResult(intent, requestCamera);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * 获取头像文件
     */
    private File getHeadIconFile() {
        File headIconFile = null;
        // Creates the cache image directory if it is missing, but not the avatar file itself. The
        // returned File always points at the fixed avatar path when storage is mounted.
        String sdCardStatus = Environment.getExternalStorageState();
        String sdcardImgPath = CommonConst.SDCARD_CACHE_IMG_PATH;
        if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
            //新建存储目录文件夹
            File fileCacheImgDir = new File(sdcardImgPath);
            if (!fileCacheImgDir.exists()) {
                fileCacheImgDir.mkdirs();
            }
            headIconFile = new File(CommonConst.SDCARD_HEADICON_PATH);
        }
        return headIconFile;
    }

    /**
     * 调用相册
     */
    private void openGallery()
    {
        File headIconFile = getHeadIconFile();
        if (headIconFile != null) {
            headIconPath = headIconFile.getPath();
        }
        // Picks from the external image store. The chosen image comes back as the data URI in
        // onActivityResult under requestPickImage.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestPickImage);
    }

    /**
     * 请求权限返回数据
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d(tag, "onRequestPermissionsResult() requestCode=" + requestCode);
        // Only the first entry of grantResults is checked, so the decision rests on the first
        // requested permission in each case.
        if (requestCode == permissionCameraCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    openCamera();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                ToastHelper.showShortResId(R.string.personal_setting_camera_denied);
            }
        }

        if (requestCode == permissionGalleryCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }else {
                ToastHelper.showShortResId(R.string.personal_setting_grally_denied);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(tag, "onActivityResult() requestCode=" + requestCode+",resultCode="+resultCode+",data="+data+",headIconPath="+headIconPath+",headIconUri="+photoUri);
        // When result data is present and the result is OK, a gallery pick crops the returned URI,
        // a camera shot crops the saved photoUri, and a crop result uploads. The else-if branches
        // handle an OK result with no data. This is the usual case for a camera launched with
        // EXTRA_OUTPUT, and for a crop sent with return-data false.
        if(data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == requestPickImage) {
                Uri photouri = data.getData();
                cropPicture(photouri);
            } else if (requestCode == requestCamera) {
                cropPicture(photoUri);
            }else if (requestCode == requestCrop){
                uploadHeadIcon2();
            }
        }else if (requestCode == requestCamera && resultCode == Activity.RESULT_OK){

            // The URI is rebuilt from the fixed avatar path in the same way openCamera built it,
            // so cropping reads the file the camera wrote.
            File headIconFile = new File(CommonConst.SDCARD_HEADICON_PATH);
            //照片保存的地址设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                photoUri = FileProvider.getUriForFile(getActivity(), "com.branefen.aicar.provider", headIconFile);//通过FileProvider创建一个content类型的Uri进行封装
            } else {
                photoUri = Uri.fromFile(headIconFile);
            }
            LogUtils.d(tag, " into requestCode=" + requestCamera+",headIconPath="+headIconPath+",headIconUri="+photoUri);

            cropPicture(photoUri);
        }else if (requestCode == requestCrop && resultCode == Activity.RESULT_OK){
            // A crop set up with return-data false comes back without data, so this branch, rather
            // than the first one, normally starts the upload.
            uploadHeadIcon2();
        }else if (requestCode == requestCrop && resultCode == Activity.RESULT_CANCELED){
            LogUtils.d(tag, "onActivityResult() crop canceled");
        }
    }

    /**
     * 图片裁切
     */
    private void cropPicture(final Uri photouri) {
        if (photouri != null) {
            // The crop intent is built and launched from a newly started thread, not from the
            // calling thread.
            new Thread(){
                @Override
                public void run() {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photouri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 2);
                    intent.putExtra("aspectY", 2);
                    intent.putExtra("outputX", cropSize);
                    intent.putExtra("outputY", cropSize);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 the crop activity is granted read access to the source URI,
                        // which may be a FileProvider content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置结果返回源Uri允许intent有读的权限
                    }
                    headIconPath = CommonConst.SDCARD_HEADICON_PATH;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + CommonConst.SDCARD_HEADICON_PATH));
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.putExtra("return-data", false);//when it's false,data will be null.
                    startActivityForResult(intent, requestCrop);
                }
            }.start();
        } else {
            LogUtils.d(tag, "startCropPicture() uri = null");
        }
    }

    /**
     * 上传头像
     */
    private void uploadHeadIcon2() {
        // A missing path is reported through the normal failure callback with code 0 and an empty
        // message, which closes the loading dialog and shows the failure toast.
        if (TextUtils.isEmpty(headIconPath)) {
            LogUtils.d(tag, "uploadHeadIcon() headIconPath isEmpty");
            onUpdateHeadIconFailure(0,"");
            return;
        }
        // The local cropped file appears at once with the locked circular options, before the
        // server confirms the upload.
        Glide.with(getActivity()).load(headIconPath).apply(requestOptions).into(headIconView);
        // Decodes from the fixed avatar path. This equals headIconPath after cropPicture has run.
        Bitmap bitmap = BitmapUtils.decodeFile(CommonConst.SDCARD_HEADICON_PATH);
        if (bitmap == null) {
            LogUtils.d(tag, "uploadHeadIcon() bitmap == null");
            onUpdateHeadIconFailure(0,"");
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100. The full encoded bytes are
        // sent to uploadAccountHeadIcon.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        LoadingDialog.getInstance().showLoadingDialog("");
        LoginManager.getInstance().uploadAccountHeadIcon(byteArrayOutputStream.toByteArray(),this, this);
        // The bitmap is recycled only after its pixels have been encoded into the byte stream.
        bitmap.recycle();
    }

    //region 头像上传回调
    @Override
    public void onUpdateHeadIconSuccess(String headIconUrl) {
        LoadingDialog.getInstance().closeLoadingDialog();
        ToastHelper.showShortResId(R.string.public_account_edit_head_icon_success);
        // The new URL is stored before observers are notified, so any reload triggered by the
        // notification reads the new value from the key.
        MmkvStore.putString("pref_headicon_path", headIconUrl);
        AccountManager.getInstance().notifyUpdateHeadIcon();
    }

    @Override
    public void onUpdateHeadIconFailure(int errNo, String message) {
        LoadingDialog.getInstance().closeLoadingDialog();
        ToastHelper.showShortResId(R.string.public_account_edit_head_icon_failed);
        // Observers are notified on failure as well as on success. The failure toast follows the
        // loading dialog close, as on the success path.
        AccountManager.getInstance().notifyUpdateHeadIcon();
    }
    //endregion

    //region 更新头像昵称通知
    @Override
    public void updateUserId() {

    }

    @Override
    public void updateHeadIcon() {
        LogUtils.d(tag, "updateHeadIcon ");
        // Returns early when the activity is gone or finishing. Otherwise the reload is posted to
        // the UI thread so Glide and the views are touched only there.
        if (null == getActivity() || getActivity().isFinishing()){
            LogUtils.d(tag, "updateHeadIcon getActivity() == null ");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadHeadIcon();
            }
        });
    }

    @Override
    public void updateNickName() {
        LogUtils.d(tag, "updateNickName ");
        if (null == getActivity() || getActivity().isFinishing()){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUserInfo();
            }
        });
    }
    //endregion



    //region 查看大图
    public void showHeadIconPreview(){
        String headIconUrl = MmkvStore.getString("pref_headicon_path", "");
        // No stored avatar URL means there is nothing to preview, so the tap is ignored.
        if (TextUtils.isEmpty(headIconUrl)) {
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_item_show_photo, null);
        // -1 by -1 is MATCH_PARENT in both directions. Setting a background drawable and making
        // the window outside-touchable and focusable lets outside taps and back dismiss the popup.
        // Tapping the photo itself also dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        final PhotoView imageView = (PhotoView) view.findViewById(R.id.photo_view);
        loadPreviewImage(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(headIconView, Gravity.CENTER, 0, 0);
    }

    /**
     * 加载预览图片
     * @param photoView 显示的view控件
     */
    private void loadPreviewImage(ImageView photoView)
    {
        String headIconUrl = MmkvStore.getString("pref_headicon_path", "");
        if (!TextUtils.isEmpty(headIconUrl)) {
            // The request is sized to the PhotoView's current width and height at the moment this
            // is called.
            RequestOptions requestOptions = new RequestOptions().override(photoView.getWidth(), photoView.getHeight());
            Glide.with(getActivity()).load(headIconUrl).apply(requestOptions).into(photoView);
        }
    }
    //endregion

    //region 选择性别
    /**
     * 初始化性别参数
     */
    private void initGenderOptions() {
        ArrayList<String> gender_ways = new ArrayList<String>();
        // Index 0 is male and index 1 is female. onGenderItemSelected relies on this order to map
        // positions to gender values.
        gender_ways.add(getResources().getString(R.string.public_settings_gender_male));
        gender_ways.add(getResources().getString(R.string.public_settings_gender_female));
        genderAdapter = new SettingAdapter(gender_ways, getContext(), getResources().getString(R.string.public_settings_video_quality_normal));
    }

    /**
     * 显示性别选择PopupWindow
     */
    private void showGenderPopup() {
        // Clears any earlier choice, so confirming without tapping a row sends nothing. A new
        // popup view is inflated on every open.
        selectedGender = genderUnknown;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout pop_click = view.findViewById(R.id.pop_click);
        // Tapping the popup's background area dismisses it without saving.
        pop_click.setOnClickListener(PersonalSettingFragment::onPopupClickDismiss);
        TextView tv_popwin_Cancel = view.findViewById(R.id.tv_popwin_cancel);
        TextView tv_popwin_Confirm = view.findViewById(R.id.tv_popwin_confirm);
        tv_popwin_Cancel.setText("取消");
        tv_popwin_Confirm.setText("完成");

        tv_popwin_Cancel.setOnClickListener(PersonalSettingFragment::onCancelClick);
        tv_popwin_Confirm.setOnClickListener(this::onGenderConfirm);

        ListView lv_popwin_listview = view.findViewById(R.id.lv_popwin_listview);
        lv_popwin_listview.setAdapter(genderAdapter);
        lv_popwin_listview.setOnItemClickListener(this::onGenderItemSelected);

        // Full width and wrapped height, shown at the bottom of the screen with the slide
        // animation style.
        genderPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        genderPopup.setBackgroundDrawable(new BitmapDrawable());
        genderPopup.setOutsideTouchable(true);
        genderPopup.setFocusable(true);
        genderPopup.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);

        genderPopup.showAtLocation(genderNextView, Gravity.BOTTOM, 0, 0);
        // On dismiss, the static reference is cleared and the window alpha is reset to 1.0.
        genderPopup.setOnDismissListener(this::onPopupDismissed);
    }

    /**
     * 响应点击，关闭PopupWindow
     * @param v 点击的View
     */
    private static void onPopupClickDismiss(View v) {
        if (genderPopup != null) {
            genderPopup.dismiss();
            genderPopup = null;
        }
    }

    private static void onCancelClick(View v) {
        if (genderPopup != null) {
            genderPopup.dismiss();
            genderPopup = null;
        }
    }

    /**
     * 响应点击确定
     * @param v 完成View
     */
    private void onGenderConfirm(View v) {
        // The label is updated at once and the change is sent to the server. onGetUpdataSexSuccess
        // persists it, and onGetUpdataSexFailure restores the old label. An unchanged unknown
        // choice skips the request and only closes the popup.
        if (selectedGender != genderUnknown) {
            genderText.setText(getGenderText(selectedGender));
            AccountManager.getInstance().updateSex(LoginManager.getInstance().getSessionId(),selectedGender,this, this);
        }

        if (genderPopup !=null){
            genderPopup.dismiss();
            genderPopup = null;
        }

    }

    /**
     * 性别数据，列表选中
     * @param position item 的位置
     */
    private void onGenderItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the tapped row, then maps position 0 to genderMale (1) and position 1 to
        // genderFemale (2). Any other position stays unknown (0).
        genderAdapter.selectItem(position);

        int value = genderUnknown;
        switch (position)
        {
            case 0:
                value = genderMale;
                break;
            case 1:
                value = genderFemale;
                break;
            default:
                break;
        }

        // Tapping the already-selected row leaves the state unchanged.
        if (selectedGender == value) {
            return;
        }
        selectedGender = value;
    }

    private void onPopupDismissed() {
        genderPopup = null;
        setWindowAlpha(getActivity(), 1.0f);
    }

    private void setWindowAlpha(Activity activity, float v) {
        if (activity == null) {
            return;
        }

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = v;
        // Exactly 1.0f clears FLAG_DIM_BEHIND. Any other value sets it along with the new alpha.
        if (v == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onGetUpdataSexSuccess()
    {
        // Stores the confirmed choice. The gender field is not changed here; it is refreshed from
        // the displayed text by updateGenderFromText the next time the row is clicked.
        MmkvStore.putInt("pref_gender", selectedGender);
        ToastHelper.showShortResId(R.string.public_settings_gender_edit_success);
    }

    @Override
    public void onGetUpdataSexFailure(int i, String s)
    {
        ToastHelper.showShortResId(R.string.public_settings_gender_edit_failed);
        // Restores the label for gender, the value captured from the displayed text just before
        // the popup opened.
        genderText.setText(getGenderText(gender));
    }

    /**
     * 根据性别值获取显示的性别文字
     * @param gender 性别值
     */
    private String getGenderText(int gender){
        // Unknown or any unrecognised value gives an empty label.
        String genderStr= "";
        if (genderMale == gender){
            genderStr = "男";
        }else if (genderFemale == gender){
            genderStr = "女";
        }
        return genderStr;
    }

    public void updateCityName(final String cityName) {
        // Empty names are ignored. A valid name is saved first and then shown on the UI thread.
        // The label is not updated when the fragment is detached, but the stored value is still
        // written.
        if (!TextUtils.isEmpty(cityName)){
            MmkvStore.putString("pref_city_name",cityName);
            if (null != getActivity()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityText.setText(cityName);
                    }
                });
            }

        }
    }
    //endregion

    @Override
    public void onOFFAccountSuccess() {
        LoadingDialog.getInstance().closeLoadingDialog();
        //注销成功
        logout();
    }

    @Override
    public void onOFFAccountFailure(int i, String s) {
        // On failure the indicator is closed and nothing else changes.
        LoadingDialog.getInstance().closeLoadingDialog();
    }
}
