/*
 * Hosts a web page in the Tencent X5 WebView and bridges its JavaScript to native features: login,
 * back navigation, dialing, WeChat mini programs, map navigation, image picking, and Alipay and
 * WeChat Pay. onCreateView reads the arguments, binds the views and calls initWebView. That method
 * configures the WebView, registers the WeChat API and the pay-result broadcast receiver, exposes
 * JsBridge as "myjs", loads pageUrl and installs the chrome client. Payment requests arrive
 * through the bridge or as DDHJiaoBao URLs, and their outcome returns to the page through
 * notifyPayResult. The Alipay outcome comes via payHandler; the WeChat outcome comes via the
 * broadcast and the next onResume. File-chooser requests are answered through the stored callbacks
 * after the camera or gallery activity returns.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.c.pay.AlipayOrderBuilder;
import com.branefen.aicar.c.pay.PayResult;
import com.branefen.aicar.helper.AnimationManager;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.aicar.util.CoordinateConverter;
import com.branefen.aicar.util.ShopRedirector;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.ServerNewFragment;
import com.branefen.aicar.ui.fragment.main.ShopNewFragment;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.shop.MiniAppItem;
import com.branefen.libaccount.http.entity.shop.ShopAlipayEntity;
import com.branefen.libaccount.http.entity.shop.ShopAlipayEntityItem;
import com.branefen.libaccount.http.entity.shop.ShopH5CallBackItem;
import com.branefen.libaccount.http.entity.shop.WeiXinPayEntity;
import com.branefen.libaccount.http.entity.shop.WeiXinPayItemEntity;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayAlipayCallBack;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayWeixinCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for the title bar and the image-source overlay. It also
 * receives the order-repay callbacks from AccountManager for both payment channels.
 */
public class WebShopH5Fragment extends BaseFragment implements View.OnClickListener, GetOrderRepayAlipayCallBack, GetOrderRepayWeixinCallBack {
    /**
     * Used both as the log tag and as the analytics page name, which pairs onPageStart in onResume
     * with onPageEnd in onPause.
     */
    private static final String logTag = WebShopH5Fragment.class.getSimpleName();

    private TextView titleText;
    private TextView closeText;
    private WebView webView;
    private RelativeLayout noNetLayout;
    private View closedView;
    private ProgressBar loadProgressBar;

    private RelativeLayout titleBar;

    /**
     * Holds the single-Uri callback from the legacy openFileChooser path; fileChooserMode decides
     * whether this field or the array callback is answered.
     */
    private ValueCallback<Uri> filePathCallback ;
    /**
     * Holds the Uri-array callback from onShowFileChooser; sendFileResult wraps the chosen image
     * in a one-element array for it.
     */
    private ValueCallback<Uri []> filePathCallbackArray ;
    /**
     * -2 is the sentinel for "no WeChat pay result waiting"; onResume only reports wxPayResult to
     * the page when it differs from this value.
     */
    public final int noResultCode = -2;//默认取消支付
    private WeiXinPayItemEntity weixinPayItem;
    private IWXAPI wxApi;
    /**
     * Written by weixinPayReceiver while WeChat is in front, reported on the next onResume, then
     * reset to noResultCode so the same result is not sent twice.
     */
    private int wxPayResult = noResultCode;

    /**
     * The image-source overlay is inflated on the first chooser request, attached to the
     * activity's decor view and reused after that.
     */
    private View headIconChoiceView;

    /**
     * Cleared on a network error, onReceivedError or an error-looking page title, and set again
     * when refreshPage reloads successfully.
     */
    private boolean pageLoadOk = true;
    /**
     * Set to false by openLogin; while it is false, an "H5" event cancels the login inside the
     * page and sets it back to true.
     */
    private boolean loginPending = true;
    private boolean showTitleBar = true;
    /**
     * Uri given to the camera as EXTRA_OUTPUT; onActivityResult returns this Uri for
     * REQUEST_CAMERA instead of reading the result intent.
     */
    private Uri cameraImageUri;

    /**
     * Arguments are read by initIntentData under the keys "url", "title", "showtitle" and
     * "loadFlag"; openProductDetail and openWebPage push new instances built this way.
     */
    public static WebShopH5Fragment newInstance(Bundle bundle) {
        WebShopH5Fragment fragment = new WebShopH5Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mine_webh5,null);
        StatusBarHelper.setStatusBarLightMode(getActivity(),false);
        // Default URL for the case without arguments; with a bundle that lacks "url", getString
        // returns null and replaces this default.
        pageUrl = HttpConst.IOT_SHOP_SERVER_URL;
        initIntentData();
        initView(view);

        // The guard keeps a re-created view from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Absent keys fall back to the Bundle defaults: false for booleans and null for strings. A
     * bundle without "showtitle" therefore hides the title bar, while no bundle at all keeps the
     * field initialisers (true).
     */
    private void initIntentData(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageLoadOk = bundle.getBoolean("loadFlag");
            pageUrl = bundle.getString("url");
            pageTitle = bundle.getString("title");
            showTitleBar = bundle.getBoolean("showtitle");
        }
        LogUtils.i(new Object[]{logTag, "initIntentData,url = "+ pageUrl + "    ,title = "+pageTitle});
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    /**
     * Title text and title-bar visibility are applied before initWebView, and the no-network
     * layout doubles as a retry button through refreshPage.
     */
    public void initView(View view) {
        titleBar = view.findViewById(R.id.add_lay);
        view.findViewById(R.id.ll_return_view).setOnClickListener(this);
        titleText = view.findViewById(R.id.tv_common_title_name);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        } else {
            titleText.setText("");
        }
        closeText = view.findViewById(R.id.txv_close_view);
        closeText.setOnClickListener(this);
        if(showTitleBar){
            titleBar.setVisibility(View.VISIBLE);
        }else {
            titleBar.setVisibility(View.GONE);
        }
        loadProgressBar = view.findViewById(R.id.webloadBar);
        webView = view.findViewById(R.id.wb);
        noNetLayout = view.findViewById(R.id.no_net_rel);
        noNetLayout.setOnClickListener((view1) -> refreshPage(view1));
        initWebView();
    }

    /**
     * Retries the last URL recorded by shouldOverrideUrlLoading. currentUrl is only assigned
     * there, not by the initial load of pageUrl.
     */
    private void refreshPage(View view) {
        if (isNetworkError()) {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            pageLoadOk = false;
        }else {
            noNetLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(currentUrl);
            pageLoadOk = true;
        }
    }

    /**
     * Besides returning the state, this shows a toast on failure, so every caller that finds no
     * network also informs the user.
     */
    public boolean isNetworkError() {
        if (NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        showMessageOnUiThread("网络异常,请检查网络连接!");
        return true;
    }
    private String currentUrl;
    /**
     * URLs that ShopRedirector recognises get the closed placeholder instead. In that case none of
     * the setup below runs: no settings, clients, WeChat API, receiver, bridge or page load.
     */
    private void initWebView() {
        if(ShopRedirector.isShopUrl(pageUrl)){
            showClosedView();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // KitKat and later render the WebView with a hardware layer; older releases fall back to a
        // software layer.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);
        webSettings.setGeolocationEnabled(true);

        // The app cache is pointed at the app's cache directory, which is logged for both values.
        String dir = AppUtils.getCacheDirPath(getContext());
        LogUtils.d(new Object[]{logTag, "dir:" + dir + "   appcache:" + dir});
        webSettings.setAppCachePath(dir);

        // Every navigation is taken over here: shouldOverrideUrlLoading always returns true, so
        // the WebView never follows a link by itself and each branch decides how the URL is
        // opened.
        webView.setWebViewClient(new WebViewClient(){
            // Starts as the configured referer and is then replaced by each tenpay URL loaded, so
            // the next tenpay page is requested with the previous tenpay URL as its Referer.
            String referer = HttpConst.HTTP_TENPAY_H5_REFERER;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(new Object[]{logTag, "shouldOverrideUrlLoading,url = "+ url});
                currentUrl = url;
                // With no network, the no-network layout replaces the WebView and the URL is kept
                // in currentUrl so a tap on that layout can retry it.
                if (isNetworkError()) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    pageLoadOk = false;
                }else {
                    noNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // These schemes belong to other apps (mail, maps, dialer, WeChat, Alipay), so
                    // they are handed to the system as a VIEW intent rather than loaded.
                    if (url.startsWith("mailto:") || url.startsWith("geo:")||url.startsWith("tel:")||url.startsWith("weixin://")||url.startsWith("alipays://")) {//截取拨打电话链接
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }else if (url.contains("https://wx.tenpay.com")){//截取跳转微信支付h5链接
                        // WeChat H5 pay pages are loaded with an explicit Referer header, taken
                        // from the field above.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        referer = url;
                    }else if (url.contains("DDHJiaoBao")){//截取打电话、跳转支付指令
                        handleDDHCommand(url);
                    }else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())){//本站页面留在带js桥的页面内
                        view.loadUrl(url);
                    }else {//外站链接交给系统浏览器
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The bar is reset here for every page start and hidden again by onProgressChanged
                // when progress reaches 100.
                loadProgressBar.setVisibility(View.VISIBLE);
                loadProgressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error marks the page as not loaded; the no-network layout is
                // not shown from here.
                pageLoadOk = false;
            }
        });

        //调用微信api
        wxApi = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID, false);
        // The registration result is only logged; payWeixin and gotoPay use wxApi either way.
        boolean regSuc = wxApi.registerApp(CommonConst.weixinAppID);
        if (regSuc) {
            LogUtils.e(new Object[]{logTag, "-----------注册重构-------------"});
        }

        // WeChat Pay results arrive as a "WEIXIN_PAY_SUCCESS" broadcast. receiverRegistered
        // records that this ran so onDestroy only unregisters a receiver that was registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEIXIN_PAY_SUCCESS");
        getContext().registerReceiver(weixinPayReceiver, filter);
        receiverRegistered = true;

        // Only methods annotated with @JavascriptInterface on JsBridge are callable from the page,
        // under the name "myjs".
        webView.addJavascriptInterface(new   WebShopH5Fragment.JsBridge(),"myjs");

        webView.loadUrl(pageUrl);
        LogUtils.i(new Object[]{logTag, "showWebView,url = "+ pageUrl});

        // The chrome client is installed after loadUrl has been issued, on the same call path.
        initWebChromeClient();
    }

    /**
     * Shows the closed placeholder in the WebView's parent. A placeholder already in that parent
     * is just made visible; one attached elsewhere is detached first; otherwise a new one is
     * inflated and added.
     */
    private void showClosedView(){
        webView.setVisibility(View.GONE);
        ViewGroup parentView = (ViewGroup) webView.getParent();
        if(closedView!=null && closedView.getParent() == parentView){
            closedView.setVisibility(View.VISIBLE);
            return;
        }else if(closedView != null && closedView.getParent() != null){
            ((ViewGroup)closedView.getParent()).removeView(closedView);
        }

        closedView = LayoutInflater.from(getContext()).inflate(R.layout.activity_shop_closed,parentView,false);
        parentView.addView(closedView);
        closedView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
        // Example: the receiver stored 0 while WeChat was open, so returning here calls
        // onMessageFromPayBack(0) in the page and then resets wxPayResult to -2.
        if(noResultCode != wxPayResult){
            notifyPayResult(wxPayResult);
            wxPayResult = noResultCode;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors setup: unregister from EventBus, destroy the WebView, then unregister
        // the pay receiver only if initWebView registered it.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        webView.destroy();
        if (receiverRegistered) {
            getContext().unregisterReceiver(weixinPayReceiver);
            receiverRegistered = false;
        }
    }

    private void notifyPayResult(int result){
        // Runs the page's onMessageFromPayBack function with a numeric code. The Alipay path sends
        // 0 for success and 1 for failure; the WeChat path sends the broadcast's wx_result value.
        String paySuccessLoadUrl = "javascript:onMessageFromPayBack(" + result + ")";
        LogUtils.d(new Object[]{logTag, "paySuccessLoadUrl,url=\n" + paySuccessLoadUrl});
        webView.loadUrl(paySuccessLoadUrl);
    }

    private void handleDDHCommand(String url){
        // Expected form is ...DDHJiaoBao####<command>####<argument>. For example,
        // "...DDHJiaoBao####call####phone=123" gives params ["call", "phone=123"] and dials 123.
        // "home" and unknown commands do nothing.
        String [] paramsArray = url.split("DDHJiaoBao####");
        String [] params = paramsArray[1].split("####");
        if("home".equals(params[0])){


        }else if("pay".equals(params[0])){
            handlePayParams(params[1]);
        }else if("call".equals(params[0])){
            callPhone(params[1]);
        }

    }

    private void callPhone(String phoneEntity){
        // Takes the text after the first '=': "phone=123" yields "123". ACTION_DIAL only opens the
        // dialer with the number filled in and does not place the call.
        String phone = phoneEntity.split("=")[1];
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Parses a query-style string into a map and starts a repayment only when the page's session
     * matches the logged-in session. Example: "session=S&payMethod=alipay&orderId=42" with current
     * session S leads to repayByAlipay("42").
     */
    private void handlePayParams(String payParams){
        if(TextUtils.isEmpty(payParams)){
            return;
        }
        Map<String,String> paramsMaps = new HashMap<>();
        String [] params = payParams.split("&");
        String[] keyValue;
        for(String param : params){
            if(param!=null && !"".equals(param)){
                keyValue = param.split("=");
                // Pairs that do not split into exactly two parts are dropped, such as "flag" or
                // "a=b=c"; a repeated key keeps its last value.
                if(keyValue.length == 2){
                    paramsMaps.put(keyValue[0],keyValue[1]);
                }
            }
        }
        String selfSession = LoginManager.getInstance().getSessionId();
        String session = paramsMaps.get("session");
        if(!TextUtils.isEmpty(session) && selfSession.equals(session)){
            //可以支付
            String payChannel = paramsMaps.get("payMethod");
            String orderNum = paramsMaps.get("orderId");
            // Only "alipay" and "wxpay" start a payment; any other payMethod is ignored.
            if("alipay".equals(payChannel)){
                repayByAlipay(orderNum);
            }else if("wxpay".equals(payChannel)){
                repayByWeixin(orderNum);
            }
        }
    }

    private void repayByWeixin(String orderNum){
        // The server-side repay order is requested for this order number; the prepared order
        // arrives in onGetOrderRepayWeixinSuccess or the error in onGetOrderRepayWeixinFailure.
        AccountManager.getInstance().getServiceorderRepayForWeixin(orderNum,"wxpay",this,this);
    }

    private void repayByAlipay(String orderNum){
        // Same flow for Alipay; the result comes back through onGetOrderRepayAlipaySuccess or
        // onGetOrderRepayAlipayFailure.
        AccountManager.getInstance().getServiceorderRepayForAlipay(orderNum,"alipay",this,this);
    }


    private String pageUrl;
    private String pageTitle;
    private String shareTitle;
    private String shareDesc;
    private ShopH5CallBackItem callBackItem;

    /**
     * WebView功能体(js调用的java)
     *
     */
    @JavascriptInterface
    public void doH5ToAppResult(String json) {
        // Reached from JsBridge.jumpNativeApp with a JSON command whose type selects the action. 0
        // opens login, 1 goes back, 3 launches a mini program, 4 opens a product or web page, 6
        // dials, 7 raises refresh flags and 8 opens map navigation. Other types do nothing, and
        // any exception, including a parse failure, is caught and printed.
        LogUtils.i(new Object[]{logTag, "doAppResult,H5 to Native action: = "+ json});
        try {
            callBackItem = new Gson().fromJson(json, ShopH5CallBackItem.class);
            if(callBackItem!=null){
                if(callBackItem.getType() == 0){
                    openLogin();
                }else if(callBackItem.getType() == 1){//返回
                    // A reloadView of "equity" raises ServerNewFragment's static needUpdate flag
                    // before leaving this page.
                    if("equity".equalsIgnoreCase(callBackItem.getReloadView())){
                        LogUtils.i(new Object[]{logTag, "doAppResult,"+"set  ServerNewFragment.mNeedUpdate = true"});
                        ServerNewFragment.needUpdate = true;
                    }
                    // The host activity must implement ISupportActivity; otherwise the cast throws
                    // and the outer catch swallows it.
                    if(getActivity()!=null){
                        ((ISupportActivity)getActivity()).onBackPressed();
                    }
                }else if(callBackItem.getType() == 3){
                    MiniAppItem miniAppItem = callBackItem.getMiniApp();
                    openMiniProgram(miniAppItem);
                }else if(callBackItem.getType() == 6){
                    String  mobile = callBackItem.getMobile();
                    if(!TextUtils.isEmpty(mobile)){
                        dialPhone(mobile);
                    }
                }else if(callBackItem.getType() == 4){
                    String productId = callBackItem.getShopProductId();
                    if(!TextUtils.isEmpty(productId)){
                        openShopProduct(productId);
                    }else{
                        // Without a product id, the given URL opens in a new instance of this
                        // fragment, with the title bar shown only when needNavigator is 1.
                        openWebPage(callBackItem.getUrl(),callBackItem.getNeedNavigator());
                    }
                }else if(callBackItem.getType() == 7){
                    // Type 7 only raises the static needUpdate flag of the fragment named by
                    // homePage and does not navigate.
                    String indexKey = callBackItem.getHomePage();
                    if("equity".equalsIgnoreCase(indexKey)){
                        ServerNewFragment.needUpdate = true;
                    }else if("shop".equalsIgnoreCase(indexKey)){
                        ShopNewFragment.needUpdate = true;
                    }
                }else if(callBackItem.getType() == 8){
                    String detailAddress = callBackItem.getAddress();
                    double latitude = callBackItem.getLatitude();
                    double longitude = callBackItem.getLongitude();
                    // The returned array is ordered longitude first, then latitude, matching the
                    // order of the arguments passed in.
                    double[] lonlat = CoordinateConverter.gcj02ToBd09(longitude,latitude);//高德坐标转换为百度坐标
                    longitude = lonlat[0];
                    latitude = lonlat[1];
                    // The device's current position from LocationHelper is the route origin,
                    // labelled "我的位置", and the converted coordinates with the address are the
                    // destination.
                    MapNavigator.showMapChooser(getContext(), LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude,"我的位置",latitude,longitude,detailAddress);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openShopProduct(String productId){
        openProductDetail(productId);
    }
    private void openProductDetail(String goodsId){
        if(!TextUtils.isEmpty(goodsId)){
            String userId = "";
            String sessionId = "";
            String channel = "2";
            String mobile = "";
            String callBack = "";
            // The id parameter packs six values separated by '|':
            // userId|sessionId|channel|mobile|callBack|goodsId. Logged out, goodsId 77 gives
            // "id=||2|||77"; logged in as user U with session S, it gives "id=U|S|2|||77".
            String h5Url = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/goodsDetail?id=";
            StringBuilder urlBuilder = new StringBuilder(h5Url);
            if(AccountManager.getInstance().isLogin()){
                userId =  AccountManager.getInstance().getAccountId();
                sessionId = LoginManager.getInstance().getSessionId();
            }

            urlBuilder.append(userId).append("|")
                    .append(sessionId).append("|")
                    .append(channel).append("|")
                    .append(mobile).append("|")
                    .append(callBack).append("|")
                    .append(goodsId);
            String newUrl = urlBuilder.toString();
            LogUtils.i(new Object[]{logTag, logTag + "#openProductDetail,url = " + newUrl});
            // The product page opens as a new instance of this fragment with an empty title and
            // the title bar hidden.
            Bundle bundle = new Bundle();
            bundle.putString("url", newUrl);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", false);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            start(newInstance(bundle));
        }
    }

    /**
     * Opens url in a new instance of this fragment; showTitle 1 shows the title bar and any other
     * value hides it. Nothing happens for an empty url.
     */
    private void openWebPage(String url,int showTitle){
        if(!TextUtils.isEmpty(url)){
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "");
            bundle.putBoolean("showtitle", 1 == showTitle);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);
            start(newInstance(bundle));
        }
    }

    private void openLogin(){
        // Marks a login as pending so that the "H5" event posted later is treated as a cancelled
        // login by onEventMainThread.
        loginPending = false;
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openMiniProgram(MiniAppItem miniAppItem){
        if(miniAppItem == null){
            return;
        }
        String userName = miniAppItem.getId();
        String path = miniAppItem.getPath();

        // Without a network only a toast is shown; otherwise a fresh IWXAPI instance sends the
        // launch request.
        if (NetworkUtils.isNetworkAvailable()) {
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 小程序原始id
            if(!TextUtils.isEmpty(path)){
                req.path = path;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = 0;// 0-正式，1-开发，2-体验
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    private void dialPhone(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike callPhone, this starts the dialer through the context rather than through the
        // fragment.
        getContext().startActivity(intent);
    }
    private void share(String title, String content, String thumb, String url){


    }

    private void handleNativeJump(int type, String data){

    }



    /**
     * Set either by gotoPay from page data or by the Alipay repay callback, then read by
     * payAlipay.
     */
    private ShopAlipayEntity alipayEntity;
    /**
     * Pays directly with order data supplied by the page. "alipay" data is wrapped into a
     * ShopAlipayEntity before payAlipay; "wxpay" requires the WeChat app to be installed; any
     * other type is ignored.
     */
    private void gotoPay(String type, String data) {
        LogUtils.i(new Object[]{logTag, "gotoPay,支付数据： = " + data});
        if ("alipay".equals(type)) {
            try {
                ShopAlipayEntityItem entityItem = new Gson().fromJson(data, ShopAlipayEntityItem.class);
                alipayEntity = new ShopAlipayEntity();
                alipayEntity.setResults(entityItem);
                payAlipay();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        } else if ("wxpay".equals(type)) {
            if(wxApi.isWXAppInstalled()){
                try {
                    weixinPayItem = new Gson().fromJson(data, WeiXinPayItemEntity.class);
                    payWeixin();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }else{
                showMessageOnUiThread("未安装微信！");
            }
        }
    }

    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Both chooser entry points store their callback and mode, then show the source
                // overlay. The answer is delivered later from onClick (cancel) or
                // onActivityResult.
                filePathCallbackArray = valueCallback;
                fileChooserMode = 2;
                LogUtils.e(new Object[]{logTag, "OpenFile3"});
                showHeadIconChoice();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileChooserMode = 1;
                filePathCallback = valueCallback;
                LogUtils.e(new Object[]{logTag, "OpenFile3"});
                showHeadIconChoice();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                // Location is granted only when the requesting origin has the same host as
                // pageUrl; any other origin is denied.
                geolocationPermissionsCallback.invoke(s,TextUtils.equals(Uri.parse(s).getHost(), Uri.parse(pageUrl).getHost()),false);//第二个参数是是否同意定位权限(只给本页面来源)，第三个是是否希望内核记住
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // At 100 the bar is hidden instead of filled; onPageStarted makes it visible again
                // for the next load.
                if (i == 100) {
                    loadProgressBar.setVisibility(View.GONE);
                } else {
                    loadProgressBar.setProgress(i);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The JavaScript alert is shown as a native dialog that cannot be dismissed
                // without OK, so result.confirm() is always what releases the page's alert call.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> confirmJsResult(result, dialog, which))
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            private void confirmJsResult(JsResult result, DialogInterface dialog, int which) {
                result.confirm();
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (!TextUtils.isEmpty(s) && !s.contains("html") && !s.contains("/") && !s.contains("?")) {
                }
                // Titles that look like error pages mark the load as failed; see isErrorTitle for
                // which titles match.
                if(isErrorTitle(s)){
                    pageLoadOk = false;
                }
            }
        });
    }

    /**
     * The overlay covers the whole window because it is added to the decor view. Its buttons route
     * to onClick, and the show animation replays on every request.
     */
    private void showHeadIconChoice() {
        if (headIconChoiceView == null) {
            headIconChoiceView = LayoutInflater.from(getContext()).inflate(R.layout.mine_headicon_choice, null);
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(headIconChoiceView);
            headIconChoiceView.findViewById(R.id.from_camera).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.from_gallery).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.cancel).setOnClickListener(this);
            headIconChoiceView.findViewById(R.id.view_bg).setOnClickListener(this);
        }
        headIconChoiceView.findViewById(R.id.from_camera).startAnimation(AnimationManager.getInstance().getShowAnimation());
        headIconChoiceView.findViewById(R.id.from_gallery).startAnimation(AnimationManager.getInstance().getShowAnimation());
        headIconChoiceView.findViewById(R.id.cancel).startAnimation(AnimationManager.getInstance().getShowAnimation());
        headIconChoiceView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object){
        // Receives every object posted on EventBus but only acts on one whose text is "H5" while a
        // login started by openLogin is still pending.
        if(object!= null){
            String key = object.toString();
            if(TextUtils.isEmpty(key)){
                return;
            }

            if(!loginPending  &&  "H5".equals(key)){//取消登录
                loginPending = true;
                // The page is told the login was cancelled through its AppCallJs.cancelLogin
                // function, and then the WebView steps back one page.
                webView.loadUrl("javascript:GLSX.AppCallJs.cancelLogin()");
                webView.goBack();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                hideHeadIconChoice();
                // Cancelling answers both callbacks with null so the page's pending file chooser
                // completes with no file.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                }
                break;
            case R.id.from_camera:
                hideHeadIconChoice();
                // The camera opens only after the permission helper reports completion; the
                // overlay is hidden first either way.
                Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete(){
                        openCamera();
                    }
                });
                break;
            case R.id.from_gallery:
                hideHeadIconChoice();
                Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete(){
                        openGallery();
                    }
                });
                break;
            case R.id.ll_return_view:
                if(getActivity()!=null){
                    ((ISupportActivity)getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    private void hideHeadIconChoice(){
        if (headIconChoiceView != null) {
            headIconChoiceView.setVisibility(View.GONE);
        }
    }


    /**
     * 跳转app对应页面
     */
    @JavascriptInterface
    public void jumpToNativeApp(int type, String data){
        handleNativeJump(type,data);
    }

    /**
     * The photo goes to a new file in the image cache directory named after the current time in
     * milliseconds with a ".JPEG" suffix. If external storage is not mounted, no file is made and
     * no camera is launched.
     */
    private void openCamera() {
        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String state = Environment.getExternalStorageState();
            File file = null;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File path = new File(CommonConst.SDCARD_CACHE_IMG_PATH);
                if (!path.exists()) {
                    path.mkdirs();
                }
                file = new File(CommonConst.SDCARD_CACHE_IMG_PATH + System.currentTimeMillis() + ".JPEG");
            }
            if (file != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraImageUri = FileProvider.getUriForFile(getContext(), "com.branefen.aicar.provider", file);
                } else {
                    cameraImageUri = Uri.fromFile(file);
                }
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intentFromCapture,REQUEST_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery(){
        // The picked image's Uri comes back in the result intent's data and is handled in
        // onActivityResult under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    /**
     * An empty title, the browser's "找不到网页" title, or any title containing "40" or "50" counts as
     * an error. For example, "404 Not Found" and "502 Bad Gateway" both return true.
     */
    private boolean isErrorTitle(String title){
        if(TextUtils.isEmpty(title)){
            return true;
        }
        if("找不到网页".equals(title)){
            return true;
        }
        if(title.indexOf("40") >= 0 || title.indexOf("50") >= 0){
            return true;
        }
        return false;
    }

    /**
     * Exposed to the page as "myjs"; each annotated method below is a call the page can make into
     * the app.
     */
    public class JsBridge {
        public JsBridge() {
            super();
        }

        /**
         * 跳转app对应页面
         */
        @JavascriptInterface
        public void jumpToNativeApp(int type, String data){
            handleNativeJump(type,data);
        }
        /**
         * 跳转app对应页面
         */
        @JavascriptInterface
        public void jumpToNativeApp(int type){
            handleNativeJump(type,"");
        }

        /**
         * js跳转app内界面
         */
        @JavascriptInterface
        public void openNewWeb(String url) {
            // Only logs the requested URL; no page is opened.
            LogUtils.i(new Object[]{logTag, "openNewWeb,url = "+ url});
        }

        @JavascriptInterface
        public void backToUpper() {
            // WebView navigation is posted to the UI thread; when the fragment is detached,
            // getActivity is null and the request is dropped.
            final Activity currentActivity = getActivity();
            if(currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goBackInWebView();
                    }
                });
            }
        }

        private void goBackInWebView(){
            if(webView.canGoBack()){
                webView.goBack();
            }
        }

        @JavascriptInterface
        public void backToApp() {
        }


        @JavascriptInterface
        public void back() {
            showMessageOnUiThread("来自返回键");
        }

        /**
         * 调用系统拨号盘
         */
        @JavascriptInterface
        public void call(String phone) {
            // The dial is posted through payHandler, so it runs on the looper that handler was
            // created on.
            payHandler.post(() -> dialPhone(phone));
        }

        private void dialPhone(String phone) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Js调用分享
        @JavascriptInterface
        public void goShareHasCallback(String title, String content, String thumb, String url, String shareTitle, String shareDesc) {
            // The extra share title and description are kept on the fragment before the regular
            // share call.
            WebShopH5Fragment.this.shareTitle = shareTitle;
            WebShopH5Fragment.this.shareDesc = shareDesc;
            share(title, content, thumb, url);
        }


        // Js调用分享
        @JavascriptInterface
        public void goShare(String title, String content, String thumb, String url) {
            share(title, content, thumb, url);
        }

        /**
         * 界面跳转
         */
        @JavascriptInterface
        public void jumpNativeApp(String data) {
            // Same JSON command format as doH5ToAppResult, which handles every type.
            doH5ToAppResult(data);
        }

        // 支付
        @JavascriptInterface
        public void payWebOrder(String type, String data) {
            // The pay type and raw order JSON from the page go straight to gotoPay.
            gotoPay(type, data);
        }

        @JavascriptInterface
        public void updateNavigationBarColor(String color) {
            getActivity();
        }
        @JavascriptInterface
        public void showProgressView(Integer show, String message) {
        }
    }

    /**
     * The two request codes let onActivityResult tell a camera capture from a gallery pick.
     */
    public final int REQUEST_GALLERY = 0x1000;
    public final int REQUEST_CAMERA= 0x2000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera capture, or a gallery pick that carries data, returns early.
        // Every other case falls through and answers the callbacks with null, including
        // cancellation and unknown request codes.
        if(Activity.RESULT_OK == resultCode) {
            if(REQUEST_CAMERA == requestCode){
                sendFileResult(cameraImageUri);
                return;
            }else if(REQUEST_GALLERY == requestCode){
                if(data!=null){
                    Uri selectedImage =  data.getData();
                    onImageSelected(selectedImage);
                    return;
                }
            }
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        if (filePathCallbackArray != null) {
            filePathCallbackArray.onReceiveValue(null);
        }
    }

    /**
     * Set by the chrome client: 1 when openFileChooser supplied a single-Uri callback, 2 when
     * onShowFileChooser supplied an array callback.
     */
    private int  fileChooserMode = 1;//1代表单个Uri回调 2代表Uri数组回调

    /**
     * Looks up the file path in the media store only for logging; the content Uri itself is what
     * gets returned to the page.
     */
    public void onImageSelected(Uri selectedImageUri) {
        Cursor cursor = null;
        String imagePath = null;
        String [] filePathColumns = {MediaStore.Images.Media.DATA};
        cursor = getContext().getContentResolver().query(selectedImageUri, filePathColumns, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        } else {
            imagePath = selectedImageUri.getPath();
        }
        LogUtils.e(new Object[]{logTag, "**************************" + imagePath});
        if (imagePath != null) {
            Uri.parse(imagePath);
        }
        sendFileResult(selectedImageUri);
    }

    /**
     * The result is delivered to whichever callback the latest chooser request stored: mode 1
     * passes the Uri, mode 2 passes a one-element array.
     */
    public  void sendFileResult(Uri result){
        if(fileChooserMode == 1){
            filePathCallback.onReceiveValue(result);
        }else if(fileChooserMode == 2){
            Uri[] uriArray = {result};
            filePathCallbackArray.onReceiveValue(uriArray);
        }
    }


    private boolean receiverRegistered;

    /**
     * Stores the broadcast's wx_result, or 0 if the extra is missing; onResume reports it to the
     * page when this fragment is shown again.
     */
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("WEIXIN_PAY_SUCCESS".equals(action)) {
                        wxPayResult = intent.getIntExtra("wx_result", 0);
                    }
                }
            }
        }
    };


    /**
     * SDK_PAY_FLAG carries the Alipay result string from the pay thread; SDK_CHECK_FLAG carries
     * text that is shown as a check result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. The pay thread and JsBridge.call post here so that their follow-up work runs on
     * that looper.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                payResult.getResult();
                // The result string is parsed by PayResult, and only its resultStatus decides the
                // outcome below.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showMessageOnUiThread("支付成功");
                    // The page is told 0 on success and 1 on failure; the pending "8000" case
                    // shows a toast but sends the page nothing.
                    notifyPayResult(0);
                } else {
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showMessageOnUiThread("支付结果确认中");
                    } else {
                        // 其他值就可以判断为支付失败
                        showMessageOnUiThread("支付失败!");
                        notifyPayResult(1);
                    }
                }
                break;
            }
            case SDK_CHECK_FLAG: {
                showMessageOnUiThread("检查结果为：" + msg.obj);
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void payAlipay() {
        // Both a missing entity and a missing results item stop with the "订单为空!" toast before any
        // order string is built.
        if(alipayEntity == null){
            showMessageOnUiThread("订单为空!");
            return;
        }
        ShopAlipayEntityItem entity = alipayEntity.getResults();
        if(entity == null){
            showMessageOnUiThread("订单为空!");
            return;
        }
        String orderInfo = AlipayOrderBuilder.getInstance().buildOrderString(entity);
        String sign = entity.getSign();
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The final string is orderInfo + &sign="<URL-encoded sign>"&sign_type="RSA". For example,
        // a sign of "a+b/c=" is sent as "a%2Bb%2Fc%3D".
        String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignTypeParam();
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result string to payHandler as SDK_PAY_FLAG.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(getActivity());
            String result = alipay.pay(payInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            payHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public String getSignTypeParam() {
        // The sign type is fixed to RSA and appended after the sign parameter in payAlipay.
        return "sign_type=\"RSA\"";
    }

    private void payWeixin() {
        if(weixinPayItem == null){
            showMessageOnUiThread("订单为空!");
            return;
        }
        // Copies the server-prepared prepay fields into a WeChat PayReq; the numeric timestamp is
        // sent as a string. The outcome arrives later through the WEIXIN_PAY_SUCCESS broadcast.
        PayReq req = new PayReq();
        req.appId= weixinPayItem.getAppid();
        req.partnerId = weixinPayItem.getPartnerid();
        req.prepayId = weixinPayItem.getPrepayid();
        req.nonceStr = weixinPayItem.getNoncestr();
        req.timeStamp = String.valueOf(weixinPayItem.getTimestamp());
        req.packageValue = weixinPayItem.getPackageStr();
        req.sign = weixinPayItem.getSign();
        wxApi.sendReq(req);
    }

    /** 支付宝订单补款回调*/
    @Override
    public void onGetOrderRepayAlipaySuccess(ShopAlipayEntity alipayEntity) {
        // A repay order from the server replaces any earlier order and goes through the same
        // payAlipay path as page-supplied orders.
        this.alipayEntity = alipayEntity;
        payAlipay();
    }

    @Override
    public void onGetOrderRepayAlipayFailure(int errorCode, String errorMessage) {
        showMessageOnUiThread(errorMessage);
    }


    /**微信支付订单补款回调*/
    @Override
    public void onGetOrderRepayWeixinSuccess(WeiXinPayEntity weiXinPayEntity) {
        // A response without results leaves weixinPayItem null, which payWeixin reports as
        // "订单为空!".
        weixinPayItem = weiXinPayEntity.getResults();
        payWeixin();
    }

    @Override
    public void onGetOrderRepayWeixinFailure(int errorCode, String errorMessage) {
        showMessageOnUiThread(errorMessage);
    }

    private void showToast(String message){
        ToastHelper.showLongText(getContext(),message);
    }

    /**
     * Posts the toast to the UI thread so bridge methods and pay callbacks can call this from
     * other threads; it needs the fragment to be attached to an activity.
     */
    public void showMessageOnUiThread(String message){
        getActivity().runOnUiThread(() -> showToast(message));
    }
}
