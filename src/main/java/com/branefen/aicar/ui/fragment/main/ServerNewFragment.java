/*
 * Shows one of two web pages on a tab, picked by login state: a signed-in page whose URL carries
 * the session id, or a signed-out page. The static needUpdate flag joins the parts. Login, logout
 * and the page's own refresh command only set it, and onSupportVisible later clears it and calls
 * updateWebUrl to rebuild the URL and swap which view is visible. Commands raised by either web
 * view (hide bottom bar, open login, open URL, switch tab, open device list, open product) arrive
 * through IGlWebViewCallback. Most of them act through the parent fragment, which the casts
 * require to be a MainFragment.
 */
package com.branefen.aicar.ui.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ServerNewFragment extends BaseFragment implements GlWebView.IGlWebViewCallback
        , ILoginBaseObserver {

    private static final String TAG = ServerNewFragment.class.getSimpleName();

    /**
     * Static, so every instance of this class shares it. It starts true, so the first
     * onSupportVisible loads a page. It is only consumed in onSupportVisible.
     */
    public static boolean needUpdate = true;

    private GlWebView serverWebView;
    private GlWebView notLoginWebView;

    public static ServerNewFragment newInstance() {
        Bundle args = new Bundle();
        ServerNewFragment fragment = new ServerNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_web_sever_new, null);
        serverWebView = (GlWebView) view.findViewById(R.id.gl_web_view_server);
        notLoginWebView = (GlWebView) view.findViewById(R.id.gl_web_view_server_not_login);

        // Both views report web commands to this fragment, so the callbacks below handle whichever
        // page is on screen.
        serverWebView.setActivity(getActivity());
        serverWebView.registerEventCallback(this);

        notLoginWebView.setActivity(getActivity());
        notLoginWebView.registerEventCallback(this);

        // Paired with unregisterListener in onDestroy. Login changes only mark needUpdate; the
        // reload waits for the next visibility.
        LoginManager.getInstance().registerListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        LogUtils.d(TAG,new Object[]{(TAG + "#onSupportVisible-------------,mNeedUpdate=" + needUpdate)});

        // The flag is cleared before reloading, so later visibility events without a login change
        // or refresh command reuse the loaded page.
        if (needUpdate) {
            needUpdate = false;
            updateWebUrl();
        }
    }

    /**
     * Uses isLogin to pick the view. The signed-in view gets the session URL and is refreshed; the
     * signed-out view only gets setupUrl. The null checks cover calls made before onCreateView has
     * run.
     */
    private void updateWebUrl(){

        boolean isLogin = AccountManager.getInstance().isLogin();
        LogUtils.d(TAG,new Object[]{("updateWebUrl,isLogin=" + isLogin)});
        if(isLogin){
            if(null != notLoginWebView){
                notLoginWebView.setVisibility(View.GONE);
            }
            if(null != serverWebView){
                serverWebView.setVisibility(View.VISIBLE);
                String serverUrl = this.getServerUrl();
                serverWebView.setupUrl(serverUrl);
                serverWebView.refreshPage();
            }
        }
        else{
            if(null != serverWebView){
                serverWebView.setVisibility(View.GONE);
            }
            if(null != notLoginWebView){
                notLoginWebView.setVisibility(View.VISIBLE);
                String serverUrl = this.getServerUrl();
                notLoginWebView.setupUrl(serverUrl);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back is consumed only while the signed-in view is showing and onBackup returns true. The
        // signed-out view's history is never consulted.
        if(this.serverWebView.getVisibility() == View.VISIBLE && this.serverWebView.onBackup()){
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Both file-chooser callbacks are empty here, so this fragment offers no file picking.
     */
    @Override
    public void OnOpenFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    @Override
    public void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback) {

    }

    @Override
    public void OnCmdHideBottomBar(boolean isHide) {
        LogUtils.d(TAG,new Object[]{(TAG + "#OnCmdHideBottomBar,isHide=" + isHide)});
        // Maps isHide true to 0 and false to 1, e.g. isHide=true calls setBottomBarVisible(0).
        if(getParentFragment() != null){
            ((MainFragment) getParentFragment()).setBottomBarVisible(isHide ? 0 : 1);
        }
    }

    @Override
    public void onCmdGotoLogin() {

        LogUtils.d(TAG,new Object[]{(TAG + "#onCmdGotoLogin")});
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onOpenUrl(String url, int needNavigator) {

        LogUtils.d(TAG,new Object[]{(TAG + "#onOpenUrl,url=" + url + ",needNavigator=" + needNavigator)});
        // A null or empty url is ignored. showtitle is true only when needNavigator is exactly 1;
        // e.g. 0 or 2 give false.
        if (!TextUtils.isEmpty(url)) {

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", 1 == needNavigator);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            if(this.getParentFragment() != null){
                ((MainFragment) getParentFragment()).start(WebShopH5Fragment.newInstance(bundle));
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

    @Override
    public void cmdRefreshWeb() {
        // Only marks the page. The reload happens on the next onSupportVisible, not now.
        needUpdate = true;
    }

    private void switchMainTabIndex(String index){

        LogUtils.d(TAG,new Object[]{(TAG + "#switchMainTabIndex,index = " + index)});
        // parseInt throws NumberFormatException for non-numeric text, and nothing here catches it.
        // Indices outside 0..4 are ignored, e.g. "3" switches the page and "7" does nothing.
        int indexNum = Integer.parseInt(index);
        if(indexNum >= 0 && indexNum < 5
                && (getParentFragment() != null)){
            ((MainFragment) getParentFragment()).switchPageFromH5(indexNum);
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

    private void openProductDetail(String goodsId){

        if (!TextUtils.isEmpty(goodsId)) {

            String uid = "";
            String token = "";

            // The id parameter packs uid|token|2|||goodsId. When signed out, uid and token stay
            // empty, so goodsId "88" gives "goodsDetail?id=||2|||88". When signed in as "u1" with
            // session "t1", it gives "goodsDetail?id=u1|t1|2|||88".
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

            LogUtils.i(TAG,new Object[]{(TAG + "#openProductDetail,goodsId = " + goodsId)});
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops login callbacks to a destroyed fragment, then releases both web views. Both view
        // fields must have been set by onCreateView.
        LoginManager.getInstance().unregisterListener(this);
        this.serverWebView.onViewDestroy();
        this.notLoginWebView.onViewDestroy();
    }

    private String getServerUrl(){

        // When signed in, the result is base + "/scrm-equity-h5/#/?sessionId=" + session id. When
        // signed out, it is base + "/scrm-equity-h5/#/" with an empty string appended. isLogin is
        // read twice, so both reads are expected to agree. The log line shows url without the
        // session appended.
        String url = HttpConst.SERVER_HTTP_CAR_LIFE_H5_SERVER;
        if(AccountManager.getInstance().isLogin()){
            url += "/scrm-equity-h5/#/?sessionId=";
        }
        else {
            url += "/scrm-equity-h5/#/";
        }
        StringBuilder buffer = new StringBuilder(url);

        String session = "";
        if(AccountManager.getInstance().isLogin()){
            session = LoginManager.getInstance().getSessionId();
        }
        buffer.append(session);
        LogUtils.i(TAG,new Object[]{(TAG + "#loadServerUrl,url = " + url)});
        return buffer.toString();
    }

    @Override
    public void loginSuccess() {
        LogUtils.d(TAG,new Object[]{(TAG + "#loginSuccess-------------,mNeedUpdate=" + needUpdate)});
        // Marks the page only; the session URL is built on the next onSupportVisible.
        needUpdate = true;
    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        LogUtils.d(TAG,new Object[]{(TAG + "#logout-------------,mNeedUpdate=" + needUpdate)});
        needUpdate = true;
    }
}
