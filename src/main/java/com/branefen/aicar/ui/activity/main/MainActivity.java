/*
 * MainActivity is the app's root screen. onCreate sets up the shared dialogs, the push handlers
 * and the session-error listener, then loads MainFragment. After a 300 ms delay it runs initData,
 * which logs in automatically, checks for updates, asks for notification and app permissions, and
 * handles any marketing-push intent. Login results come back through the LoginCallBack methods.
 * Those methods fetch the account info and store it in MmkvStore, so MmkvStore.init must run
 * before them. The notification prompt, the update dialog and the double-back exit each keep their
 * own small piece of state in the fields below.
 */
package com.branefen.aicar.ui.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.helper.CaptureDialogHelper;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.glpush.GLPushMsgHandlerManager;
import com.branefen.aicar.glpush.GLRegisterManager;
import com.branefen.aicar.glpush.GlUMPushAgent;
import com.branefen.aicar.glpush.MarketingPushManager;
import com.branefen.aicar.glpush.PushUpdateClickCallback;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.aicar.ui.views.dialogs.PushDialog;
import com.branefen.aicar.util.ApkUpdater;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.AddDeviceListManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.entity.update.UpdateItemEntity;
import com.branefen.libaccount.http.inface.account.AccountInfoCallBack;
import com.branefen.libaccount.http.inface.account.CheckUpdateCallBack;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.mpaas.mas.adapter.api.MPLogger;
import com.tortetec.wifi.util.WpsLogger;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.lang.ref.WeakReference;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MainActivity extends MPaasActivity implements HttpSessionErrorHandler.ISessionErrorObserver, LoginCallBack, WpsLogger {
    /**
     * Log tag shared by every LogUtils call in the activity and in its inner callback class.
     */
    private String tag = MainActivity.class.getSimpleName();

    // 底部导航相关
    private MainFragment mainFragment;

    // 退出应用相关
    private long lastBackPressTime = 0;

    /**
     * The only use is posting the delayed initData call from onCreate.
     */
    private WeakActivityHandler handler = new WeakActivityHandler(this);

    // 推送设置
    private PushDialog pushDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //==========================性能====================================================
        MPLogger.reportLaunchTime(this);
        //===========================开屏广告=====================================================
        if (AdManager.getInstance().isSplashPrepared()) {
            startSplashActivity();
        }
        //===========================开屏广告=====================================================
        //沉浸式状态栏是否开启
        StatusBarHelper.setStatusBarLightMode(this, false);
        // These helpers get this activity as their context before the fragment is loaded or any
        // data work starts.
        LoadingDialog.getInstance().init(this);
        PushDialog.init(this);
        CaptureDialogHelper.getInstance().setContext(this);
        GLPushMsgHandlerManager.getInstance().init(this);
        // Registers for session errors; when the session expires, the handler calls onSessionError
        // below.
        HttpSessionErrorHandler.getInstance().registerListener(this);
        initMainFragment();
        // Defers initData by 300 ms so that logins, network checks and permission prompts start
        // after the first layout work in onCreate.
        handler.postDelayed(this::initData, 300);
        GlUMPushAgent.getInstance().init(this);
        PushAgent.getInstance(this).onAppStart();
        // Shows the in-app card message for the home page; its close callback only logs.
        InAppMessageManager.getInstance(this).showCardMessage(this, "首页消息",
                new IUmengInAppMsgCloseCallback() {
                    @Override
                    public void onClose() {
                        LogUtils.d("testInfo","onClose()");
                    }
                });

        AdManager adManager = AdManager.getInstance();
        adManager.refreshAds();
        // Registers this activity with AdManager after the ads are refreshed.
        adManager.registerActionExecutor(this);
    }

    private void initData() {
        // Must come first: the notification-date checks and the account-info callbacks that
        // autoLogin2 sets off read and write MmkvStore.
        MmkvStore.init(getApplication());
        autoLogin2();
        checkAppUpdate();
        AddDeviceListManager.getInstance().requestUpdateList();
        // 初始化一些程序数据，和页面无关的接口在这里调用
        checkNotificationPermission();
        // The account id is read when the permission callback fires, not when the request is made,
        // so it reflects any login finished by then.
        Permissions.requestAppAllPermissionsWithCallback(this, () -> GLRegisterManager.getInstance().Login(getApplicationContext(), AccountManager.getInstance().getAccountId()));
        //加载钥匙列表
        CarKeyListManager.getInstance().loadCarKeyListFromDB();
        // Handles only the intent that started the activity; intents delivered later arrive
        // through onNewIntent.
        handleMarketingIntent(getIntent());
    }

    /**
     * Acts on the "intention" extra; a missing, empty or unknown value does nothing. For example,
     * intention "open_shop" with product "P" leads to openShop(this, "P").
     */
    private void handleMarketingIntent(Intent intent) {
        if (intent != null) {
            String intention = intent.getStringExtra("intention");
            if (!TextUtils.isEmpty(intention)) {
                // getExtras() cannot be null here, because a non-empty "intention" extra was just
                // read from it.
                LogUtils.i(tag, "disposeUMMarketingOffLinePushMessage()  " + intent.getExtras().toString());
                if ("open_activity".equals(intention)) {
                    String className = intent.getStringExtra("activity");
                    String param = intent.getStringExtra("param");
                    MarketingPushManager.getInstance().openActivity(this, className, param);
                } else if ("open_shop".equals(intention)) {
                    String shopName = intent.getStringExtra("product");
                    MarketingPushManager.getInstance().openShop(this, shopName);
                } else if ("open_scene".equals(intention)) {
                    String scene = intent.getStringExtra("scene");
                    MarketingPushManager.getInstance().openScene(this, scene);
                } else if ("open_tinyapp".equals(intention)) {
                    String appId = intent.getStringExtra("tinyapp");
                    String appParam = intent.getStringExtra("param");
                    MarketingPushManager.getInstance().openTinyApp(this, appId, appParam);
                }
            }
        }
    }

    private void startSplashActivity() {
        startActivity(new Intent(MainActivity.this, SplashNewActivity.class));
        // Passing 0, 0 removes the enter and exit animations, so the splash screen appears at
        // once.
        overridePendingTransition(0, 0); // 无动画切换
    }


    private void initMainFragment() {
        // After the activity is recreated, the fragment manager already holds a restored
        // MainFragment, so none is added. In that case the mainFragment field stays null.
        if (findFragment(MainFragment.class) == null) {
            mainFragment = MainFragment.newInstance();
            loadRootFragment(R.id.fl_main_content, mainFragment);
        }
    }


    /**
     * Prompts only while notifications are disabled, and at most once per calendar day.
     */
    private void checkNotificationPermission() {
        boolean hadGetNotify = NotificationManagerCompat.from(this).areNotificationsEnabled();
        LogUtils.d(tag, "checkNotifyPerm,hadGetNotify=" + hadGetNotify);
        if (!hadGetNotify) {
            if (!isNotificationDialogShownToday()) {
                // The date is saved before the dialog is shown, so a recreation later the same day
                // does not prompt again.
                saveNotificationShowTime();
                showOpenNotificationDialog();
            }
        }
    }

    private void saveNotificationShowTime() {
        String notiShowStr = CommonUtils.getTodayDate();
        LogUtils.d(tag, "saveNotificationShowTime,time =" + notiShowStr);
        MmkvStore.putString("key_notify_show_time", notiShowStr);
    }

    /**
     * True only when a date was stored and it equals today's string. An empty stored value,
     * meaning the prompt was never shown, gives false.
     */
    private boolean isNotificationDialogShownToday() {
        String lastShowTimeStr = MmkvStore.getString("key_notify_show_time", "");
        String todayStr = CommonUtils.getTodayDate();
        LogUtils.d(tag, "isNotificationDialogShowToday,saveTime =" + lastShowTimeStr + ",today=" + todayStr);
        return !TextUtils.isEmpty(lastShowTimeStr) && lastShowTimeStr.equalsIgnoreCase(todayStr);
    }

    /**
     * A prompt already showing is dismissed and dropped; a dialog that exists but is not showing
     * is reused.
     */
    private void showOpenNotificationDialog() {
        LogUtils.d(tag, "showOpenNotificationDialog");
        if (null != pushDialog && pushDialog.isShowing()) {
            pushDialog.dismiss();
            pushDialog = null;
        }
        if (null == pushDialog) {
            // The dialog factory used depends on the Android version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pushDialog = PushDialog.createDialog();
            } else {
                pushDialog = PushDialog.createDialog(this);
            }
        }

        // One callback object serves both the buttons and the dismiss event, so the button choice
        // is known when the dialog closes.
        PushDialogCallback callback = new PushDialogCallback();
        pushDialog.setMessage("开启后可即时获得设备运行情况");
        pushDialog.setTitle("开启应用通知");
        pushDialog.setOk("去开启");
        pushDialog.setBack(callback);
        pushDialog.setCancelable(true);
        pushDialog.setVisibility(true);
        pushDialog.setOnDismissListener(callback);
        pushDialog.show();
    }

    /**
     * Each API level gets the settings page it supports. From 8.0 up, the package-extra form of
     * the notification settings page is used. From 5.0 to 7.1, the same page takes "app_package"
     * and "app_uid" extras. Older versions fall back to the app-details page, addressed by a
     * package: URI.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        //android 8.0引导
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleMarketingIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(tag, "onResume..");
        // Reports the first page as loaded on every resume, not only the first one.
        GLPushMsgHandlerManager.getInstance().setFirstPageLoaded(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.v(tag, "onStop..");
        // 如果界面不可见的时候，就停止百度定位。
        LocationHelper.getInstance().stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationHelper.getInstance().release();
        // 退出应用的时候，就停止百度定位并销毁。
        LogUtils.v(tag, "onDestroy..stopBDLocationClientListener");
    }

    /**
     *  自动登陆
     */
    private void autoLogin2() {
        // Passes the activity twice; because it implements LoginCallBack, the result arrives in
        // onLoginSuccess or onLoginFailure below.
        AccountManager.getInstance().autoLogin(this,this);
    }

    private void checkAppUpdate() {

        LoginManager.getInstance().checkUpdate(getPackageName(), new CheckUpdateCallBack() {
            @Override
            public void onCheckUpdateSuccess(UpdateItemEntity upgradeInfo) {
                // Compares the installed version name, parsed to a number, with the server's
                // version code. For example, a parsed value of 120 against code 121 shows the
                // dialog, while 121 against 121 does not. A failed check is ignored.
                if (AppUtils.parseVersionNumber(AppUtils.getVersionName(MainActivity.this)) < upgradeInfo.getNewVersion().getVersionCode()) {
                    showUpdateDialog(upgradeInfo.getNewVersion().getVersionDesc(),
                            upgradeInfo.getNewVersion().getVersionCode(),
                            upgradeInfo.getNewVersion().getVersionName(),
                            upgradeInfo.getNewVersion().getDownloadUrl());
                }
            }

            @Override
            public void onCheckUpdateFailure(int code, String msg) {
            }
        }, this);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Fragment changes in this activity slide horizontally.
        return new DefaultHorizontalAnimator();
    }

    /**
     * Keeps the activity only through a WeakReference. It does not override handleMessage, so it
     * only runs posted Runnables.
     */
    private static class WeakActivityHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity act) {
            this.activityRef = new WeakReference<>(act);
        }

    }

    /**
     * 登陆成功
     */
    @Override
    public void onLoginSuccess() {
        // 获取用户信息
        fetchAccountInfo();
        // The user flag is updated on success and on failure alike, as long as an account id is
        // available.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccountId())){
            GLRegisterManager.getInstance().updateUserFlag(AccountManager.getInstance().getAccountId());
        }
    }

    /**
     * 登录失败
     */
    @Override
    public void onLoginFailure(int code, String msg) {
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccountId())){
            GLRegisterManager.getInstance().updateUserFlag(AccountManager.getInstance().getAccountId());
        }
    }

    /**
     * 获取用户信息接口
     */
    private void fetchAccountInfo() {
        LogUtils.d(tag, "getAccountInfo()");
        // 获取用户信息:userid, nickname, province, city, sex; 用户自己拍摄的头像文件路径headIcon
        LoginManager.getInstance().getAccountInfo(new AccountInfoCallBack() {
            @Override
            public void onAccountInfoSuccess(String headIcon, String nickname, String userid, int sex, String city, int cityId, int proviceId) {
                LogUtils.d(tag, "onAccountInfoSuccess：userId=" + userid + ",nickName=" + nickname + ",sex=" + sex + ",cityName=" + city);
                MmkvStore.putInt("pref_gender", sex);
                if (!TextUtils.isEmpty(city)) {
                    MmkvStore.putString("pref_city_name", city);
                }
                if (!TextUtils.isEmpty(headIcon)) {
                    MmkvStore.putString("pref_headicon_path", headIcon);
                }
                if (!TextUtils.isEmpty(nickname)) {
                    MmkvStore.putString("pref_nickname", nickname);
                }
                if (!TextUtils.isEmpty(userid)) {
                    MmkvStore.putString("pref_userid", userid);
                }
                MmkvStore.putInt("pref_city_id", cityId);
                MmkvStore.putInt("pref_provice_id", proviceId);
            }

            @Override
            public void onAccountInfoFailure(int code, String msg) {
            }


        }, this);

    }

    @Override
    public void onSessionError() {
        LogUtils.d(tag, "onSessionError");
        LoginManager.getInstance().clearLoginStatus();
        GLRegisterManager.getInstance().exitLgoin();
        ToastHelper.showShortText("登录信息已过期,请重新登录");
    }

    /**
     * Only the version name, passed as title, appears in the message. The confirm button starts
     * the download and shows a toast saying it runs in the background.
     */
    public void showUpdateDialog(String content, int version, String title, String url) {

        GlDialog dialog = new GlDialog.Builder(this)
                .setMessage("版本号:" + title)
                .setPositiveButton(R.string.public_about_check_update_confirm, (dialog1, which) -> {
                    downloadApk(version, url);
                    ToastHelper.showShortResId(R.string.public_about_check_download_background);
                })
                .buildUpdateDialog();

        dialog.show();

    }

    /**
     * isOpen records the last button pressed. It stays false when the dialog is cancelled by back
     * or by a tap outside, so the settings page opens only after "ok".
     */
    class PushDialogCallback implements DialogInterface.OnDismissListener, PushUpdateClickCallback {

        boolean isOpen = false;

        @Override
        public void ok() {
            isOpen = true;
            LogUtils.i(tag, "DialogClickCallback click ok ,isOpen=" + isOpen);
        }

        @Override
        public void cancel() {
            isOpen = false;
            LogUtils.i(tag, "DialogClickCallback click cancel ,isOpen=" + isOpen);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtils.i(tag, "DialogClickCallback  onDismiss ,isOpen=" + isOpen);
            // Clearing the field here means showOpenNotificationDialog creates a new dialog next
            // time.
            pushDialog = null;
            if (isOpen) {
                openNotificationSettings();
            }
        }
    }

    public void downloadApk(int mVersionCode, String url) {
        LogUtils.e(tag, "code= " + mVersionCode);
        // Returns early when the installed version code is higher than the offered one or the URL
        // is empty; an equal version code still downloads. For example, installed 121 with offered
        // 120 returns.
        if (AppUtils.getVersionCode(this) > mVersionCode || TextUtils.isEmpty(url)) {
            return;
        }

        // 开始下载
        ApkUpdater.startUpdate(MainActivity.this, url);
    }

    @Override
    public void onBackPressedSupport() {

        // With more than one back-stack entry, back pops normally. Otherwise the app closes only
        // on a second press within 2000 ms. For example, a press at 10000 ms shows the toast; a
        // press at 11500 ms (1500 ms later) exits; a press at 12500 ms would show the toast again
        // and reset the time.
        long currentTime = System.currentTimeMillis();
        int count = this.getSupportFragmentManager().getBackStackEntryCount();
        //2秒内连续Back两次可以退出应用
        if (count > 1) {
            super.onBackPressedSupport();
        } else if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void log(String s) {

    }

}
