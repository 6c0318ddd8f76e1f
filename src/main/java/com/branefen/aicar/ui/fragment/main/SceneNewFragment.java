/*
 * Displays the scene web page inside the main tab bar and relays requests from the page to the
 * host. When the fragment becomes visible, it loads a freshly built URL after first display, login
 * or logout, and otherwise reloads the page already loaded. Callbacks from the web view start
 * login, open URLs, product details or the device list, switch tabs or hide the bottom bar. Most
 * of them cast the parent fragment to MainFragment and call it, so the fragment must be hosted as
 * one of MainFragment's children.
 */
package com.branefen.aicar.ui.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.device.DeviceListFragment;
import com.branefen.aicar.ui.fragment.mine.WebShopH5Fragment;
import com.branefen.aicar.ui.views.web.GlWebView;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.login.LoginManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 场景Fragment
 */
public class SceneNewFragment extends BaseFragment implements GlWebView.IGlWebViewCallback, ILoginBaseObserver {
    private static final String TAG = SceneNewFragment.class.getSimpleName();
    /**
     * Starts true so the first visibility loads the full URL. loginSuccess and logout set it again
     * so the next load carries the new session.
     */
    private boolean needUpdate = true;
    private GlWebView webView;

    public SceneNewFragment() {
    }

    public static SceneNewFragment newInstance() {
        Bundle args = new Bundle();
        SceneNewFragment fragment = new SceneNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout parameters on the layout's root are not
        // applied.
        View rootView = inflater.inflate(R.layout.layout_web_scene_new, null);

        webView = rootView.findViewById(R.id.gl_web_view_scene);
        webView.setActivity(getActivity());
        // Registers this fragment to receive the page's commands through the IGlWebViewCallback
        // methods below.
        webView.registerEventCallback(this);

        // 注册登录监听
        LoginManager.getInstance().registerListener(this);

        return rootView;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.d(TAG, TAG + "#onSupportVisible-------------,mNeedUpdate=" + needUpdate);
        // needUpdate is cleared before loading, so later visibility only reloads the current page
        // through refreshScene.
        if (needUpdate) {
            needUpdate = false;
            if (null != webView) {
                webView.setupUrl(buildSceneUrl());
            }
        } else {
            refreshScene();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public boolean onBackPressedSupport() {
        // If the web view handles back, by going back in its own history, the event is consumed.
        // Otherwise normal fragment back handling runs.
        if (webView.onBackup()) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void OnOpenFileChooser(ValueCallback<Uri> uploadMsgs) {

    }

    @Override
    public void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback) {

    }

    @Override
    public void OnCmdHideBottomBar(boolean isHide) {
        LogUtils.d(TAG, TAG + "#OnCmdHideBottomBar,isHide=" + isHide);
        if (null != getParentFragment()) {
            MainFragment mainFragment = (MainFragment) getParentFragment();
            // isHide true maps to 0, which makes MainFragment set the bar to GONE. false maps to
            // 1, which makes it VISIBLE.
            mainFragment.setBottomBarVisible(isHide ? 0 : 1);
        }
    }

    @Override
    public void onCmdGotoLogin() {
        LogUtils.d(TAG, TAG + "#onCmdGotoLogin");
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK allows the start even if getContext() is not an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onOpenUrl(String mUrl, int needNavigator) {
        LogUtils.d(TAG, TAG + "#onOpenUrl,url=" + mUrl + ",needNavigator=" + needNavigator);
        if (!TextUtils.isEmpty(mUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", mUrl);
            bundle.putString("title", "");
            // The title bar is shown only when needNavigator is exactly 1. For example, 0 or 2
            // both give false.
            bundle.putBoolean("showtitle", needNavigator != 1 ? false : true);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                MainFragment mainFragment = (MainFragment) parentFragment;
                // The page opens through the parent's start, so it stacks above the whole tab
                // container rather than inside this tab.
                mainFragment.start(WebShopH5Fragment.newInstance(bundle));
            }
        }
    }

    @Override
    public void onGotoBindDevicePath(int deviceType) {
        openDeviceList(deviceType);
    }

    @Override
    public void cmdOpenProductDetail(String productId) {
        openProductDetail(productId);
    }

    @Override
    public void cmdSwitchMainTabIndex(String index) {
        switchMainTabIndex(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().unregisterListener(this);
        webView.onViewDestroy();
    }

    /**
     * 构建场景Url，加载场景网页
     */
    private String buildSceneUrl() {
        // Example traced through the code: logged in with session "abc" and account "42" gives
        // base + "/ddh-car-life-scene/#/?source=android&sessionId=abc&userId=42". Logged out, the
        // URL ends with "sessionId=" and has no userId parameter.
        StringBuilder builder = new StringBuilder(HttpConst.SERVER_HTTP_CAR_LIFE_H5 +
                "/ddh-car-life-scene/#/?source=android&sessionId=");
        String _userId = "";
        String _sessionId = "";
        boolean isLogin = AccountManager.getInstance().isLogin();
        if (isLogin) {
            _sessionId = LoginManager.getInstance().getSessionId();
            _userId = AccountManager.getInstance().getAccountId();
        }
        builder.append(_sessionId);
        if (!TextUtils.isEmpty(_userId)) {
            builder.append("&userId=");
            builder.append(_userId);
        }
        // 日志中隐藏sessionId
        String logUrl = TextUtils.isEmpty(_sessionId) ? builder.toString() : builder.toString().replace(_sessionId, "***");
        LogUtils.i(TAG, TAG + "#loadSceneUrl,url = " + logUrl);
        return builder.toString();
    }

    private void switchMainTabIndex(String tabIndex) {
        LogUtils.d(TAG, TAG + "#switchMainTabIndex,index = " + tabIndex);
        // parseInt throws NumberFormatException for non-numeric text. In-range values 0 to 4 match
        // MainFragment's five tabs, and other numbers are ignored.
        int index = Integer.parseInt(tabIndex);
        if (index >= 0 && index < 5) {
            if (getParentFragment() != null) {
                MainFragment mainFragment = (MainFragment) getParentFragment();
                mainFragment.switchPageFromH5(index);
            }
        }
    }

    /**
     * 跳转到设备配网列表页面
     */
    private void openDeviceList(int scene) {
        if (getParentFragment() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The bundle sent to DeviceListFragment always carries type 1.
        bundle.putInt("type", 1);
        if (getParentFragment() != null) {
            MainFragment mainFragment = (MainFragment) getParentFragment();
            mainFragment.start(DeviceListFragment.newInstance(bundle));
        }
    }


    /**
     * 打开H5商品详情
     */
    private void openProductDetail(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            // Builds the id value as user|session|2|||productId. For example, logged out with
            // product "P1" gives "/goodsDetail?id=||2|||P1".
            StringBuilder builder = new StringBuilder(HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/goodsDetail?id=");
            String _userId = "";
            String _sessionId = "";
            if (AccountManager.getInstance().isLogin()) {
                _userId = AccountManager.getInstance().getAccountId();
                _sessionId = LoginManager.getInstance().getSessionId();
            }
            builder.append(_userId);
            builder.append("|");
            builder.append(_sessionId);
            builder.append("|");
            builder.append("2");
            builder.append("|||");
            builder.append(productId);
            String url = builder.toString();
            // 日志中隐藏sessionId
            String logUrl = TextUtils.isEmpty(_sessionId) ? url : url.replace(_sessionId, "***");
            LogUtils.i(TAG, TAG + "#openProductDetail,url = " + logUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", false);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            if (getParentFragment() != null) {
                MainFragment mainFragment = (MainFragment) getParentFragment();
                mainFragment.start(WebShopH5Fragment.newInstance(bundle));
            }
        }
    }

    /**
     * 登录成功后标记需要刷新, 在onSupportVisible中重新加载场景页面
     */
    @Override
    public void loginSuccess() {
        LogUtils.d(TAG, TAG + "#loginSuccess-------------,mNeedUpdate=" + needUpdate);
        // Only marks the page for reload. The new URL is built on the next onSupportVisible, not
        // here.
        needUpdate = true;
    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        LogUtils.d(TAG, TAG + "#logout-------------,mNeedUpdate=" + needUpdate);
        needUpdate = true;
    }

    /**
     * 刷新场景界面
     */
    private void refreshScene() {
        // Reloads the page already loaded in the web view, without rebuilding the URL, so the
        // session in it does not change.
        LogUtils.i(TAG, TAG + "#refreshScene");
        if (webView != null) {
            webView.reloadSceneH5();
        }
    }

    @Override
    public void cmdRefreshWeb() {

    }

}
