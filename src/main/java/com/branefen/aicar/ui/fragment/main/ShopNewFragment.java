/*
 * Shows the shop web page in one GlWebView, loaded the first time the fragment is unhidden, with
 * the account id and session id packed into the URL. Page commands are routed as in the service
 * tab, through a parent that must be a MainFragment. Login and logout push state into the page
 * instead of reloading it. File uploads requested by the page run in steps. The callback is stored
 * and callbackType records its kind, then an overlay chooser is added to the activity window. A
 * permission request follows, then a camera or gallery activity, and onActivityResult answers the
 * callback with a Uri or null. A payment result comes in as a "WEIXIN_PAY_SUCCESS" broadcast, is
 * held in wxPayResult, and is passed to the page on the next onResume.
 */
package com.branefen.aicar.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnimationManager;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.device.DeviceListFragment;
import com.branefen.aicar.ui.fragment.mine.WebShopH5Fragment;
import com.branefen.aicar.ui.views.web.GlWebView;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.Permissions;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.login.LoginManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopNewFragment extends BaseFragment implements View.OnClickListener
        ,GlWebView.IGlWebViewCallback
        ,ILoginBaseObserver {

    private static final String TAG = ShopNewFragment.class.getSimpleName();

    public static boolean needUpdate = true;

    private GlWebView shopWebView;

    /**
     * Request codes 4096 and 8192 tell camera and gallery results apart in onActivityResult.
     */
    public final int REQUEST_GALLERY = 1 << 12;
    public final int REQUEST_CAMERA = 1 << 13;
    /**
     * Sentinel (-2) meaning no payment result is waiting to be delivered.
     */
    public final int noResult = -2;

    /**
     * Written by wxPayReceiver and read and reset in onResume, so each received result reaches the
     * page once.
     */
    private int wxPayResult = noResult;     //微信支付结果

    /**
     * At most one of these is answered per request, chosen by callbackType. Each is set to null
     * after it is answered, so the same callback is never answered twice.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Set in openCamera and read in onActivityResult. The camera result is taken from this Uri
     * rather than from the returned Intent.
     */
    private Uri cameraImageUri;
    /**
     * Created on the first showChooser call and reused afterwards; it stays attached to the window
     * and is only hidden.
     */
    private View chooserView;

    /**
     * Guards the first load, so the shop URL is built at most once per fragment instance.
     */
    private boolean urlLoaded = false;
    /**
     * 1 means answer filePathCallback, 2 means filePathCallbacks. It is set by whichever chooser
     * entry point ran last.
     */
    private int callbackType = 1;


    public static ShopNewFragment newInstance() {
        Bundle args = new Bundle();
        ShopNewFragment fragment = new ShopNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_web_shop_new, null);
        shopWebView = (GlWebView) view.findViewById(R.id.gl_web_view_shop);
        shopWebView.setActivity(getActivity());
        shopWebView.registerEventCallback(this);

        LoginManager.getInstance().registerListener(this);

        // EventBus throws if the same subscriber is registered twice; the check avoids that.
        // Paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        registerMessageReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);

        // Forwards a result stored while paused, then resets it, e.g. wx_result 0 leads to
        // paySuccessLoadUrl(0) and back to noResult.
        if (wxPayResult != noResult) {
            notifyPaySuccess(wxPayResult);
            wxPayResult = noResult;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the first unhide loads the page, so uid and token come from the login state at that
        // moment. Later changes go through updateLoginState.
        if(!hidden && !urlLoaded){
            urlLoaded = true;
            shopWebView.setupUrl(this.getShopUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);

    }

    @Override
    public boolean onBackPressedSupport() {
        // Back goes through the page's history first and falls to the default only when onBackup
        // returns false.
        if (shopWebView.onBackup()) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback) {

        // The stored callback is answered later by deliverFileChooserResult or cancelFileChooser.
        this.filePathCallbacks = filePathCallback;

        callbackType = 2;

        showChooser();
    }

    @Override
    public void OnOpenFileChooser(ValueCallback<Uri> uploadMsg) {

        callbackType = 1;

        this.filePathCallback = uploadMsg;

        showChooser();
    }

    @Override
    public void OnCmdHideBottomBar(boolean isHide) {
        LogUtils.d(new Object[]{TAG, (TAG + "#OnCmdHideBottomBar,isHide=" + isHide)});
        if(getParentFragment() != null){
            ((MainFragment) getParentFragment()).setBottomBarVisible(isHide ? 0 : 1);
        }
    }

    @Override
    public void onCmdGotoLogin() {

        LogUtils.d(new Object[]{TAG, (TAG + "#onCmdGotoLogin")});

        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    @Override
    public void onOpenUrl(String url, int needNavigator) {

        LogUtils.d(new Object[]{TAG, (TAG + "#onOpenUrl,url=" + url + ",needNavigator=" + needNavigator)});
        if (!TextUtils.isEmpty(url)) {

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", 1 == needNavigator);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            Fragment fragment = getParentFragment();
            if(fragment != null){
                ((MainFragment) fragment).start(WebShopH5Fragment.newInstance(bundle));
            }
        }
    }

    @Override
    public void onGotoBindDevicePath(int source) {

        this.openDeviceList(source);
    }

    @Override
    public void cmdOpenProductDetail(String goodsId) {

        this.openProductDetail(goodsId);
    }

    @Override
    public void cmdSwitchMainTabIndex(String index) {

        this.switchMainTabIndex(index);
    }

    /**
     * Empty here; the shop page is not reloaded on request.
     */
    @Override
    public void cmdRefreshWeb() {

    }

    private void switchMainTabIndex(String index){

        LogUtils.d(new Object[]{TAG, (TAG + "#switchMainTabIndex,index = " + index)});
        // Non-numeric text throws NumberFormatException, uncaught; only 0..4 switch the page, e.g.
        // "2" switches and "-1" is ignored.
        int indexNum = Integer.parseInt(index);
        if(indexNum >= 0 && indexNum < 5
                && (getParentFragment() != null)){
            ((MainFragment) getParentFragment()).switchPageFromH5(indexNum);
        }
    }

    private void openProductDetail(String goodsId){

        if (!TextUtils.isEmpty(goodsId)) {

            String uid = "";
            String token = "";

            // Same packing as the service tab: signed out with goodsId "88" gives
            // "goodsDetail?id=||2|||88".
            String productUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/goodsDetail?id=";
            StringBuilder buffer = new StringBuilder(productUrl);
            if(AccountManager.getInstance().isLogin()){
                uid = AccountManager.getInstance().getAccountId();
                token = LoginManager.getInstance().getSessionId();
            }
            buffer.append(uid);
            buffer.append("|");
            buffer.append(token);
            buffer.append("|");
            buffer.append("2");
            buffer.append("|");
            buffer.append("|");
            buffer.append("|");
            buffer.append(goodsId);

            String url = buffer.toString();

            LogUtils.i(new Object[]{TAG, (TAG + "#openProductDetail,goodsId = " + goodsId)});
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", false);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            if(this.getParentFragment() != null){
                ((MainFragment) getParentFragment()).start(WebShopH5Fragment.newInstance(bundle));
            }
        }
    }

    private void openDeviceList(int source){

        if (getParentFragment() != null) {
            Bundle bundle = new Bundle();
            // The list is always opened with type 1, whatever source was passed.
            bundle.putInt("type", 1);
            if(getParentFragment() != null){
                ((MainFragment)getParentFragment()).start(DeviceListFragment.newInstance(bundle));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes every registration made in onCreateView. getContext() must still be non-null
        // here, or unregisterReceiver fails.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LoginManager.getInstance().unregisterListener(this);
        shopWebView.onViewDestroy();

        getContext().unregisterReceiver(wxPayReceiver);
    }

    private void notifyPaySuccess(int errCode) {

        if (null != shopWebView) {
            // errCode is passed to the page unchanged; the null check covers calls before the view
            // exists.
            this.shopWebView.paySuccessLoadUrl(errCode);
        }
    }

    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only stores the code, which defaults to 1 if the extra is missing; onResume
                // delivers it.
                if (!TextUtils.isEmpty(action) && "WEIXIN_PAY_SUCCESS".equals(action)) {
                    wxPayResult = intent.getIntExtra("wx_result", 1);
                }
            }
        }
    };

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEIXIN_PAY_SUCCESS");
        // Where the platform supports the flag it is not exported, so only broadcasts sent from
        // inside this app reach it. The registration is paired with the unregister in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(wxPayReceiver, filter);
        }
    }

    private String getShopUrl(){
        // Builds "home?id=uid|token|2|index". Signed out this is "home?id=||2|index"; signed in as
        // "u1" with session "t1" it is "home?id=u1|t1|2|index". The log shows shopUrl without the
        // appended part.
        String shopUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/home?id=";
        StringBuilder buffer = new StringBuilder(shopUrl);

        String uid = "";
        String token = "";

        if(AccountManager.getInstance().isLogin()){
            uid = AccountManager.getInstance().getAccountId();
            token = LoginManager.getInstance().getSessionId();
        }

        buffer.append(uid);
        buffer.append("|");
        buffer.append(token);
        buffer.append("|");
        buffer.append("2");
        buffer.append("|");
        buffer.append("index");

        LogUtils.i(new Object[]{TAG, (TAG + "#loadShopUrl,url = " + shopUrl)});

        return buffer.toString();
    }

    @Override
    public void loginSuccess() {
        updateLoginState(true);
    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        updateLoginState(false);
    }

    private void updateLoginState(boolean isLogin){

        // Tells the loaded page about the change instead of rebuilding the URL; the null check
        // covers calls before onCreateView.
        if(null != shopWebView){
            shopWebView.updateLoginState(isLogin);
        }
    }

    private void showChooser() {
        if (chooserView == null) {
            // Added to the activity's decor view so it covers the whole window, not just this
            // fragment's view. Clicks on its options and background all go to onClick.
            chooserView = LayoutInflater.from(getContext()).inflate(R.layout.mine_headicon_choice, null);
            ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
            viewGroup.addView(chooserView);
            chooserView.findViewById(R.id.from_camera).setOnClickListener(this);
            chooserView.findViewById(R.id.from_gallery).setOnClickListener(this);
            chooserView.findViewById(R.id.cancel).setOnClickListener(this);
            chooserView.findViewById(R.id.view_bg).setOnClickListener(this);
        }
        // Each call replays the show animation on the three options, including reuse of an
        // existing overlay.
        chooserView.findViewById(R.id.from_camera).startAnimation(AnimationManager.getInstance().getShowAnimation());
        chooserView.findViewById(R.id.from_gallery).startAnimation(AnimationManager.getInstance().getShowAnimation());
        chooserView.findViewById(R.id.cancel).startAnimation(AnimationManager.getInstance().getShowAnimation());
        chooserView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // The view_bg click has no case, so tapping the background leaves the overlay showing and
        // the callback pending.
        switch (v.getId()) {
            case R.id.from_gallery:
                // The overlay is hidden first. The gallery opens only when the permission helper
                // calls onComplete.
                hideChooser();
                Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete() {
                        openGallery();
                    }
                });
                break;
            case R.id.from_camera:
                hideChooser();
                Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete() {
                        openCamera();
                    }
                });
                break;
            case R.id.cancel:
                hideChooser();
                // Answering null ends the page's pending request, so a later upload can start.
                cancelFileChooser();
                break;
            default:
                break;
        }
    }

    private void hideChooser() {
        if (chooserView != null) {
            chooserView.setVisibility(View.GONE);
        }
    }

    private void cancelFileChooser() {
        // Both callbacks are answered with null and cleared; when nothing is pending this does
        // nothing.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        if (this.filePathCallbacks != null) {
            this.filePathCallbacks.onReceiveValue(null);
            this.filePathCallbacks = null;
        }
    }

    private void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File folder;
            File file = null;
            // When external storage is not mounted, file stays null, no camera activity starts,
            // and the page callback stays pending.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                folder = new File(CommonConst.SDCARD_CACHE_IMG_PATH);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                file = new File(CommonConst.SDCARD_CACHE_IMG_PATH + System.currentTimeMillis() + ".JPEG");
            }
            if (null != file) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraImageUri = FileProvider.getUriForFile(getContext(), "com.branefen.aicar.provider", file);
                } else {
                    cameraImageUri = Uri.fromFile(file);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing the camera answers the page with null.
            cancelFileChooser();
        }
    }

    private void openGallery() {
        // The picked image comes back as data.getData() in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything else falls through to cancelFileChooser: a non-OK result, a gallery result with
        // null data, or an unknown request code. The page is then always answered.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CAMERA == requestCode) {
                deliverFileChooserResult(cameraImageUri);
                return;
            } else if (REQUEST_GALLERY == requestCode && null != data) {
                Uri selImgUri = data.getData();
                onImagePicked(selImgUri);
                return;
            }
        }
        cancelFileChooser();
    }

    public void onImagePicked(Uri uri) {
        // The DATA column lookup only yields a path for the log line. The Uri delivered to the
        // page is the one picked.
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
        if (null != cursor) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }
        LogUtils.e(new Object[]{TAG, (TAG + "#**************************" + filePath)});

        if (filePath != null) {
            Uri.parse(filePath);
        }
        deliverFileChooserResult(uri);
    }

    public void deliverFileChooserResult(Uri filePath) {
        // callbackType 1 passes the Uri directly, and 2 wraps it in a one-element array. The
        // chosen callback must be non-null here.
        if (this.callbackType == 1) {
            filePathCallback.onReceiveValue(filePath);
            filePathCallback = null;
        } else if (this.callbackType == 2) {
            Uri[] uris = new Uri[]{filePath};
            filePathCallbacks.onReceiveValue(uris);
            filePathCallbacks = null;
        }
    }

    /**
     * The parameter type is Object, so EventBus hands this method events of any type posted to the
     * default bus, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object loginUserEntity) {

        if (null != loginUserEntity) {

            String userId = loginUserEntity.toString();
            if (TextUtils.isEmpty(userId)) {
            }
        }
    }
}
