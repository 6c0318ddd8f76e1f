/*
 * Shows the "mine" page: the account header, entries that open downloads, address, orders,
 * messages, about, instructions and test screens, a personalized-recommendation switch and a
 * firmware-update row. The header is rebuilt by loadAccountInfo, reached through updateAccountInfo
 * whenever the page becomes visible or the login and account observers report a change. Those
 * observers are registered in onCreateView and removed in onDestroyView, while the EventBus
 * subscription lasts until onDestroy. The firmware row works in stages: one tap asks the server
 * for a version and stores its version and URL in FirmwarePrefs, and later taps download the file
 * into the external cache or, once it is there and the phone is on the recorder's Wi-Fi, query the
 * device and upload the file. Several handlers cast the parent fragment to MainFragment, so this
 * page must be hosted inside one.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.link.download.DownloaderDialog;
import com.branefen.aicar.link.download.UploadDialog;
import com.branefen.aicar.live.CheckFwResult;
import com.branefen.aicar.live.FirmwarePrefs;
import com.branefen.aicar.live.FWUpdateBtnEvent;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.Response2;
import com.branefen.aicar.ui.activity.account.MyAccountInfoActivity;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.web.WebActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.mine.test.DynamicCDPActivity;
import com.branefen.aicar.ui.fragment.mine.test.H5TestFragment;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as the click listener, the switch listener and the login and account
 * observer, so every callback below runs against the same view fields.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountManager.IUpdateAcountInfoObserver, ILoginBaseObserver {

    /**
     * Used both as the log tag and as the page name, so the page start and end reported in
     * onResume and onPause pair up under the same key.
     */
    private String TAG = MyFragment.class.getSimpleName();

    private TextView nameText;
    private TextView extraText;
    private ImageView avatarView;
    /**
     * Starts as true but is replaced by the stored value in onCreateView before initViews reads it
     * to set the switch.
     */
    private boolean allowPersonalizedRecommend = true;
    private Switch recommendSwitch;

    // 固件升级相关
    private LinearLayout fwUpdateLayout;
    private ImageView updatePointView;
    private ImageView fwUpdateIcon;
    /**
     * These three views change together when a different firmware version is found: the dot and
     * the "update now" text appear and the plain icon hides. The visibility of updateNowText also
     * acts as the state flag that onClick reads for the firmware row.
     */
    private TextView updateNowText;
    /**
     * Assigned only in downloadFirmware and replaced on each new download.
     */
    private DownloaderDialog downloaderDialog;

    /**
     * 创建MyFragment的新实例。
     *
     * @return MyFragment的新实例。
     */
    public static MyFragment newInstance() {
        // 创建一个空的Bundle对象，用于传递参数给Fragment。
        Bundle args = new Bundle();

        // 实例化MyFragment对象。
        MyFragment fragment = new MyFragment();

        // 设置Fragment的参数。
        fragment.setArguments(args);

        // 返回Fragment实例。
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_new, container, false);
        // Read before initViews, because initViews sets the switch from this field.
        allowPersonalizedRecommend = MmkvStore.getBoolean("is_allow_personalized_recommend", true);

        // The guard matters because onCreateView can run again for the same fragment after its
        // view is destroyed, while unregistering happens only in onDestroy. EventBus throws if the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(rootView);
        // Called after initViews because observer callbacks end in loadAccountInfo, which touches
        // the views set up there. The matching unregistration is in onDestroyView.
        registerListeners();
        return rootView;
    }

    private void initViews(View view) {
        // 初始化UI组件
        nameText = (TextView) view.findViewById(R.id.user_tv_name);
        nameText.setOnClickListener(this);
        extraText = (TextView) view.findViewById(R.id.user_tv_extra);
        extraText.setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.user_iv_icon);
        fwUpdateLayout = view.findViewById(R.id.ll_fw_update);
        updatePointView = view.findViewById(R.id.iv_update_point);
        fwUpdateIcon = view.findViewById(R.id.iv_fw_update);
        updateNowText = view.findViewById(R.id.tv_update_now);


        // 初始化个性化推荐开关
        recommendSwitch = (Switch) view.findViewById(R.id.switch_personalized_recommend);
        // The listener is attached before setChecked, so restoring a stored true fires
        // onCheckedChanged, which writes the same value back to storage.
        recommendSwitch.setOnCheckedChangeListener(this);
        recommendSwitch.setChecked(allowPersonalizedRecommend);

        // 为其他UI组件设置监听器
        view.findViewById(R.id.rl_my_login_state).setOnClickListener(this);
        view.findViewById(R.id.user_iv_login_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_msg_center_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_order_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_address_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_download_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_about_go).setOnClickListener(this);
        view.findViewById(R.id.iv_my_instruct_go).setOnClickListener(this);
        view.findViewById(R.id.rl_my_msg_center).setOnClickListener(this);
        view.findViewById(R.id.rl_my_order).setOnClickListener(this);
        view.findViewById(R.id.rl_my_address).setOnClickListener(this);
        view.findViewById(R.id.rl_my_download).setOnClickListener(this);
        view.findViewById(R.id.rl_my_about).setOnClickListener(this);
        view.findViewById(R.id.rl_my_product_instruct).setOnClickListener(this);
        view.findViewById(R.id.rl_my_H5).setOnClickListener(this);
        view.findViewById(R.id.iv_my_H5_go).setOnClickListener(this);
        view.findViewById(R.id.rl_my_Uid).setOnClickListener(this);
        view.findViewById(R.id.iv_my_Uid_go).setOnClickListener(this);
        view.findViewById(R.id.rl_my_tinyapp).setOnClickListener(this);
        view.findViewById(R.id.iv_my_tinyapp_go).setOnClickListener(this);
        view.findViewById(R.id.rl_fw_update).setOnClickListener(this);

        // 初始化版本号
        TextView textView = (TextView) view.findViewById(R.id.tv_version_code);
        textView.setText("3717");
    }

    // 检查固件是否有新版本
    private void checkFirmwareUpdate() {
        // The callback is not assumed to arrive on the UI thread, so onSuccess hands its work to
        // runOnUiThread.
        LyService.getInstance().checkFirmwareVersion(
                "admin",
                FirmwarePrefs.Companion.getInstance().getProductName(),
                new LyService.FirmwareCallback() {
                    @Override
                    public void onSuccess(CheckFwResult result) {
                        // The result is applied on the UI thread because the views and toast must
                        // be touched there, and dropped once the user has left the page.
                        if (getActivity() == null) return;
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String currentVersion = FirmwarePrefs.Companion.getInstance().getFirmwareVersion();
                                // An update is offered only when a firmware version is already
                                // stored and the server's version string differs from it. Plain
                                // inequality is used, so any different string counts. For example,
                                // stored "1.0.2" and server "1.0.3" shows the update row, while an
                                // empty stored version always gives the "already latest" toast.
                                if (!currentVersion.isEmpty() && !result.getProVer().equals(currentVersion)) {
                                    fwUpdateLayout.setVisibility(View.VISIBLE);
                                    updatePointView.setVisibility(View.VISIBLE);
                                    fwUpdateIcon.setVisibility(View.GONE);
                                    updateNowText.setVisibility(View.VISIBLE);

                                    // Saved so that the next tap on the firmware row can read the
                                    // target version and download URL back through getNewVersion
                                    // and getDownloadUrl.
                                    FirmwarePrefs.Companion.getInstance().saveNewVersion(result.getProVer());
                                    FirmwarePrefs.Companion.getInstance().saveDownloadUrl(result.getProDownAddr());
                                } else {
                                    // 显示已是最新版本
                                    ToastHelper.showShortResId(requireContext(), R.string.text_already_latest);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same TAG, so the analytics page duration
        // covers the time the fragment is resumed.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // Removing the observers here, not in onDestroy, keeps login or account callbacks from
        // reaching views that no longer exist. A recreated view registers them again in
        // onCreateView.
        LoginManager.getInstance().unregisterListener(this);
        AccountManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The EventBus subscription outlives view destruction and is removed only here, which is
        // why onCreateView checks before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);  // 取消注册
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFWMessageEvent(FWUpdateBtnEvent event) {
        // The event's flag is only logged, and no view changes here.
        LogUtils.d(TAG, new Object[]{"onFWMessageEvent  =" + event.isShow()});
        event.isShow();
    }

    @Override
    public void onClick(View v) {
        // Each case groups a row with its arrow icon. Download, address and order require login
        // and otherwise show a dialog with an entry-specific message, while the header and message
        // center go straight to the login screen.
        switch (v.getId()) {
            case R.id.rl_my_download:
            case R.id.iv_my_download_go:
                if (!AccountManager.getInstance().isLogin()) {
                    showLoginDialog(getResources().getString(R.string.public_dialog_login_content_download));
                } else {
                    gotoDownload();
                }
                break;
            case R.id.user_tv_name:
            case R.id.user_tv_extra:
            case R.id.user_iv_login_go:
            case R.id.rl_my_login_state:
                if (!AccountManager.getInstance().isLogin()) {
                    // The login analytics event is recorded only on the not-logged-in path. The
                    // message-center event below is recorded whether or not the user is logged in.
                    AnalyticsCollector.getInstance().trackEvent("mine_login");
                    gotoLogin();
                } else {
                    gotoAccountInfo();
                }
                break;
            case R.id.rl_my_address:
            case R.id.iv_my_address_go:
                if (!AccountManager.getInstance().isLogin()) {
                    showLoginDialog(getResources().getString(R.string.public_dialog_login_content_address));
                } else {
                    gotoAddressH5();
                }
                break;
            case R.id.rl_my_msg_center:
            case R.id.iv_my_msg_center_go:
                AnalyticsCollector.getInstance().trackEvent("mine_message");
                if (!AccountManager.getInstance().isLogin()) {
                    gotoLogin();
                } else {
                    gotoMessageCenter();
                }
                break;
            case R.id.rl_my_order:
            case R.id.iv_my_order_go:
                if (!AccountManager.getInstance().isLogin()) {
                    showLoginDialog(getResources().getString(R.string.public_dialog_login_content_order));
                } else {
                    gotoOrderH5();
                }
                break;
            case R.id.rl_my_about:
            case R.id.iv_my_about_go:
                gotoAbout();
                break;
            case R.id.iv_my_instruct_go:
            case R.id.rl_my_product_instruct:
                gotoProductInstruct();
                break;
            case R.id.rl_my_H5:
            case R.id.iv_my_H5_go:
                ((MainFragment) getParentFragment()).start(H5TestFragment.newInstance());
                break;
            case R.id.rl_my_Uid:
            case R.id.iv_my_Uid_go:
                startActivity(new Intent(getContext(), DynamicCDPActivity.class));
                break;
            case R.id.rl_my_tinyapp:
            // These ids are wired up in initViews but have no action.
            case R.id.iv_my_tinyapp_go:

                break;
            case R.id.rl_fw_update:
                // A visible "update now" text means a different version was found earlier, so the
                // tap works on the stored file. Otherwise the tap runs a fresh server check. After
                // a successful upload the text is hidden again, so the next tap checks again.
                if (updateNowText.getVisibility() == View.VISIBLE) {
                    String downloadUrl = FirmwarePrefs.Companion.getInstance().getDownloadUrl();
                    String version = FirmwarePrefs.Companion.getInstance().getNewVersion();
                    // With an empty stored URL the tap does nothing.
                    if (!downloadUrl.isEmpty()) {
                        // The file name is the new version plus the URL's last path segment. For
                        // example, URL "a/b/fw.bin" with version "1.0.3" gives "1.0.3-fw.bin". The
                        // version prefix keeps a download of one version from being taken for
                        // another. split drops trailing empty strings, so "a/b/" yields "b".
                        String[] parts = downloadUrl.split("/");
                        String fileName = version + "-" + parts[parts.length - 1];

                        // downloadFirmware saves into this same cache directory under this same
                        // name, so after a download finishes, the next tap finds the file and
                        // moves on to the upload step.
                        File localFile = new File(requireActivity().getExternalCacheDir(), fileName);
                        if (localFile.exists()) {
                            // The upload is tried only when WifiDvrManager accepts the phone's
                            // current Wi-Fi IP address. Otherwise the user is told to connect to
                            // the recorder's Wi-Fi.
                            if (WifiDvrManager.getInstance().matchesDvr4gSsid(AppUtils.getWifiIpAddress(requireContext()))) {
                                // The device info arrives in a callback and is handled on the UI
                                // thread, because the dialog and views are touched there. A reply
                                // after the user has left the page is dropped.
                                LyService.getInstance().queryInfo(new LyService.ResponseCallback() {
                                    @Override
                                    public void onSuccess(Call call, Response2 response) {
                                        if (getActivity() == null) return;
                                        // version and localFile are passed along from onClick, so
                                        // the check compares the device against the version the
                                        // file was named after.
                                        getActivity().runOnUiThread(() -> checkFirmwareResponse(response, version, localFile));
                                    }

                                    @Override
                                    public void onError(Call call, IOException e) {
                                        // 更新UI显示错误信息
                                        if (getActivity() == null) return;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showShortResId(R.string.text_go_to_connect_dvr_wifi);
                                            }
                                        });
                                    }

                                    private void checkFirmwareResponse(Response2 response, String version, File localFile) {
                                        if (response.success) {
                                            // The license text is read from the tag named
                                            // "String", and it is tested together with the product
                                            // and version tags below.
                                            String license = response.getTagValue("String");
                                            String product = response.getTagValue("Product");
                                            String ver = response.getTagValue("Version");

                                            // Only a device whose license contains "GL.4G" and
                                            // whose product matches this exact string gets the
                                            // upload. Any other device leads to no action and no
                                            // message.
                                            if (license.contains("GL.4G") && product.equals("YZY_R612_NG1_C032_D402")) {
                                                // 设备版本与新版本不同时上传固件
                                                if (!ver.equals(version)) {
                                                    UploadDialog dialog = new UploadDialog(requireContext(), 0);
                                                    dialog.show(localFile.getAbsolutePath(), new UploadDialog.ResultListener() {
                                                        @Override
                                                        public void onResult(boolean success) {
                                                            // After a successful upload the indicator is
                                                            // cleared, and the new version is saved as the
                                                            // current firmware version. This way the next server
                                                            // check compares against what the device now runs.
                                                            if (success) {
                                                                updatePointView.setVisibility(View.GONE);
                                                                updateNowText.setVisibility(View.GONE);

                                                                String newVersion = FirmwarePrefs.Companion.getInstance().getNewVersion();
                                                                String productName = FirmwarePrefs.Companion.getInstance().getProductName();
                                                                FirmwarePrefs.Companion.getInstance().saveFirmwareVersion(productName, newVersion);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // 更新UI显示失败信息
                                            ToastHelper.showShortResId(R.string.opt_failed);
                                        }
                                    }
                                });
                            } else {
                                ToastHelper.showShortResId(R.string.text_go_to_connect_dvr_wifi);
                            }
                        } else {
                            // Only the download happens here. The user has to tap the row again to
                            // upload the file once it exists.
                            downloadFirmware(downloadUrl, fileName);
                        }
                    }
                } else {
                    checkFirmwareUpdate();
                }
                break;
            default:
                break;
        }
    }

    private void downloadFirmware(String downloadUrl, String fileName) {
        // A one-item list, because DownloaderDialog takes a batch and the firmware is a single
        // file.
        ArrayList<DownloaderDialog.DownloadItem> downloadItems = new ArrayList<>();
        downloadItems.add(new DownloaderDialog.DownloadItem(downloadUrl, fileName));
        LogUtils.d("123-> downloadFw", new Object[]{" downloadUrl=" + downloadUrl + "  fileName=" + fileName});

        // The target directory must stay the external cache directory, since onClick looks for the
        // finished file there.
        downloaderDialog = new DownloaderDialog(requireContext(), requireActivity().getExternalCacheDir(), R.style.MyProgressDialog);
        downloaderDialog.startDownload(downloadItems, new DownloaderDialog.DownloadListener() {
            @Override
            public void onFilesReady(List<String> filePath) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void gotoProductInstruct() {
        Intent intent = new Intent(getContext(), WebActivity.class);
        // The flag and the URL, title and load extras tell WebActivity which page to open and what
        // to show as its heading.
        intent.putExtra("web_product_instruct", true);
        intent.putExtra("loadurl", "http://img01.docs.example/doc/instruc/");
        intent.putExtra("loadtitle", getResources().getString(R.string.public_mine_instruct));
        startActivity(intent);
    }

    private void gotoLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK is added to the login intent, which is started the same way from every entry
        // point, including the dialog confirm button.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds a confirm dialog: "refuse" only closes it through onLoginDialogRefuse, and "go" opens
     * the login screen.
     */
    public void showLoginDialog(String loginMessage) {
        GlDialog.Builder builder = new GlDialog.Builder(getContext())
                .setTitle(R.string.public_dialog_login_title)
                .setMessage(loginMessage)
                .setNegativeButton(R.string.public_dialog_login_refuse, (dialog, which) -> {
                    onLoginDialogRefuse(dialog, which);
                })
                .setPositiveButton(R.string.public_dialog_login_goto, (dialog, which) -> {
                    onLoginDialogConfirm(dialog, which);
                });
        Dialog dialog = builder.buildConfirmDialog();
        dialog.show();
    }

    private static void onLoginDialogRefuse(DialogInterface dialog, int which) {
    }

    private void onLoginDialogConfirm(DialogInterface dialog, int which) {
        gotoLogin();
    }

    private void registerListeners() {
        LoginManager.getInstance().registerListener(this);
        AccountManager.getInstance().registerListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.d(TAG, new Object[]{"------onSupportVisible-----------"});

        // Runs each time the page becomes visible: it resets the light status bar and the parent's
        // bottom bar, then refreshes the header, since login state may have changed while the page
        // was hidden.
        StatusBarHelper.setStatusBarLightMode(getActivity(), true);
        if (getParentFragment() != null) {
            ((MainFragment) getParentFragment()).setBottomBarVisible(1);
        }
        updateAccountInfo();
    }

    //登录状态
    private void loadAccountInfo() {
        if (AccountManager.getInstance().isLogin()) {
            LogUtils.d(TAG, new Object[]{"loadAccountInfo,isLogin=true  "});
            // Name and mobile come from local storage, not from AccountManager. The nickname is
            // preferred and the mobile number is the fallback, so with both empty the name text is
            // blank.
            String mobile = MmkvStore.getString("pref_mobile", "");
            String nickName = MmkvStore.getString("pref_nickname", "");

            if (!TextUtils.isEmpty(nickName)) {
                nameText.setText(nickName);
            } else {
                nameText.setText(mobile);
            }
            LogUtils.d(TAG, new Object[]{"loadAccountInfo,isLogin=true,nickName=  "+nickName+",mobile="+mobile});
            // The extra text is hidden while logged in. The logged-out branch below sets it to the
            // "go to login" prompt and shows it again.
            extraText.setVisibility(View.GONE);

            // The avatar is loaded only while attached, because Glide.with needs a context.
            if (getContext() != null) {
                //加载用户头像
                String urlHeadIcon = MmkvStore.getString("pref_headicon_path", "");
                // The avatar is loaded at 120x120, cropped to a circle, without animation and
                // without disk caching, and the default icon serves as both placeholder and error
                // image. lock() keeps these shared options from being changed later.
                RequestOptions options = new RequestOptions()
                        .override(120, 120)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.my_user_icon)
                        .error(R.drawable.my_user_icon)
                        .circleCrop()
                        .lock();
                LogUtils.d(TAG, new Object[]{"loadAccountInfo ,urlHeadIcon=" + urlHeadIcon});
                if (!TextUtils.isEmpty(urlHeadIcon)) {
                    loadHeadIcon(avatarView, options, urlHeadIcon);
                } else {
                    avatarView.setImageResource(R.drawable.my_user_icon);
                }
            }
        } else {
            LogUtils.d(TAG, new Object[]{"loadAccountInfo,isLogin=false  "});
            nameText.setText(R.string.public_login_state_not_login);
            extraText.setText(R.string.public_login_goto_login);
            extraText.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.my_user_icon);
        }
    }

    private void loadHeadIcon(ImageView imageView, RequestOptions options, String urlHeadIcon) {
        // Returns early on an empty URL, so Glide never gets an empty source. loadAccountInfo
        // already sets the default icon in that case.
        if (TextUtils.isEmpty(urlHeadIcon)) {
            return;
        }
        Glide.with(getContext())
                .load(urlHeadIcon)
                .apply(options)
                .into(imageView);
    }

    /*
     * 我的消息
     */
    private void gotoMessageCenter() {
        Intent intent = new Intent(getContext(), MessageCenterActivity.class);
        intent.putExtra("isOpenMsg", "0");
        startActivity(intent);
    }

    /*
     *去个人账号信息
     */
    private void gotoAccountInfo() {
        startActivity(new Intent(getContext(), MyAccountInfoActivity.class));
    }

    private void gotoAbout() {
        ((MainFragment) getParentFragment()).start(AboutFragment.newInstance());
    }

    private void gotoDownload() {
        ((MainFragment) getParentFragment()).start(MyDownloadFragment.newInstance());
    }

    private void gotoAddressH5() {
        // With no network, a toast is shown and no page is opened.
        if (NetworkUtils.isNetworkAvailable()) {
            String url = HttpConst.SERVER_HTTP_CAR_LIFE_H5;
            String urlPath = "/myAddress?id=";
            String id = AccountManager.getInstance().getAccountId();
            String token = LoginManager.getInstance().getSessionId();
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append(url).append(urlPath);
            // The id query holds four '|'-separated fields: account id, session id, "2" and
            // "index". For example, id "42" and session "s1" give
            // "<base>/myAddress?id=42|s1|2|index".
            localStringBuilder.append(id).append("|").append(token).append("|").append("2").append("|").append("index");
            // 日志中不输出会话id
            LogUtils.i(TAG, new Object[]{"gotoMyAddrListH5,url = " + url + urlPath + id});
            Bundle bundle = new Bundle();
            bundle.putString("url", localStringBuilder.toString());
            bundle.putString("title", "收货地址");
            bundle.putBoolean("showtitle", false);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            ((MainFragment) getParentFragment()).start(WebShopH5Fragment.newInstance(bundle));
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    @Override
    public void loginSuccess() {
        LogUtils.d(TAG, new Object[]{"loginSuccess "});
        // Login and logout both rebuild the header through the same path as the account callbacks
        // below.
        refreshAccountInfo();
    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        LogUtils.d(TAG, new Object[]{"logout "});
        refreshAccountInfo();
    }

    @Override
    public void updateUserId() {

    }

    private void refreshAccountInfo() {
        updateAccountInfo();
    }

    @Override
    public void updateHeadIcon() {
        LogUtils.d(TAG, new Object[]{"updateHeadIcon "});
        updateAccountInfo();
    }

    @Override
    public void updateNickName() {
        LogUtils.d(TAG, new Object[]{"updateNickName "});
        updateAccountInfo();
    }

    private void updateAccountInfo() {
        LogUtils.d(TAG, new Object[]{"updateAccountInfo "});
        // Observer callbacks may come from any thread, so the reload is posted to the UI thread. A
        // missing or finishing activity skips it, and onSupportVisible rebuilds the header the
        // next time the page is shown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAccountInfo();
                }
            });
        } else {
            LogUtils.d(TAG, new Object[]{"updateAccountInfo getActivity() == null "});
        }
    }

    private void gotoOrderH5() {
        if (NetworkUtils.isNetworkAvailable()) {
            String url = HttpConst.SERVER_HTTP_CAR_LIFE_H5;
            String urlPath = "/orderList?id=";
            String id = AccountManager.getInstance().getAccountId();
            String token = LoginManager.getInstance().getSessionId();
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append(url).append(urlPath);
            // Built the same way as the address URL, with the same four '|'-separated fields after
            // "/orderList?id=".
            localStringBuilder.append(id).append("|").append(token).append("|").append("2").append("|").append("index");
            // 日志中不输出会话id
            LogUtils.i(TAG, new Object[]{"gotoMyOrderH5,url = " + url + urlPath + id});
            Bundle bundle = new Bundle();
            bundle.putString("url", localStringBuilder.toString());
            bundle.putString("title", "我的订单");
            bundle.putBoolean("showtitle", false);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            ((MainFragment) getParentFragment()).start(WebShopH5Fragment.newInstance(bundle));
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Every switch change is written straight to storage under the key that onCreateView
        // reads, so the choice survives the view being rebuilt.
        if (isChecked) {
            MmkvStore.putBoolean("is_allow_personalized_recommend", true);
        } else {
            MmkvStore.putBoolean("is_allow_personalized_recommend", false);
        }
    }
}
