/*
 * Hosts a WebView page that can drive Bluetooth LE operations, start Alipay and WeChat payments,
 * and ask the hosting screen to navigate. JavaScript reaches native code through the interfaces
 * registered as "myjs" and "myble", and through the JSON commands handled in doH5ToAppResult.
 * Results go back to the page as "javascript:" calls passed to loadUrl. BLE events arrive through
 * the BleCallback2 methods and are relayed by sendJsMethod on the activity's UI thread, so nothing
 * reaches the page until setActivity has been called. Payment results from the SDK worker thread
 * are returned through mHandler, which toasts them and tells the page the outcome.
 */
package com.branefen.aicar.ui.views.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.branefen.aicar.R;
import com.branefen.aicar.c.pay.AlipayOrderBuilder;
import com.branefen.aicar.c.pay.PayResult;
import com.branefen.aicar.ui.views.web.jsinterface.BleJavaScriptInterface;
import com.branefen.aicar.ui.views.web.jsinterface.WebJavaScriptinterface;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.entity.shop.MiniAppItem;
import com.branefen.libaccount.http.entity.shop.ShopAlipayEntity;
import com.branefen.libaccount.http.entity.shop.ShopAlipayEntityItem;
import com.branefen.libaccount.http.entity.shop.ShopH5CallBackItem;
import com.branefen.libaccount.http.entity.shop.WeiXinPayEntity;
import com.branefen.libaccount.http.entity.shop.WeiXinPayItemEntity;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayAlipayCallBack;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayWeixinCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.util.JsonUtils;
import com.branefen.libble.callback.BleCallback2;
import com.branefen.libble.manager.BleManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays out the WebView, a progress bar, a loading cover image and a no-network panel from
 * view_layout_gl_web. It also acts as the listener for order-repay requests and for BleManager
 * events. Page navigation commands are forwarded to the one IGlWebViewCallback registered by the
 * host, and each forward does nothing while none is registered.
 */
public class BleWebView extends RelativeLayout implements WebJavaScriptinterface.Host, View.OnClickListener, GetOrderRepayAlipayCallBack, GetOrderRepayWeixinCallBack, BleCallback2 {

    /**
     * Log tag. updateLoginState and sendJsMethod pass it to LogUtils.d along with the messages
     * they write.
     */
    private static final String TAG = BleWebView.class.getSimpleName();
    /********************************
     * 控件相关*
     ********************************/
    private WebView mWebView;
    private ProgressBar mPbWebLoad;
    private RelativeLayout mLayoutNoNetwork;
    private ImageView mIvLoadingCover;
    private Activity activity;
    private BleJavaScriptInterface bleJavaScriptInterface;
    /********************************
     * 内部变量*
     ********************************/
    private Context mContext;
    /**
     * Last URL given to setupUrl. The no-network retry reloads it. shouldOverrideUrlLoading and
     * the geolocation prompt compare their URL's host against its host.
     */
    private String mLoadUrl;
    /**
     * True while the page is taken to be able to handle a JS back call. It is cleared on
     * no-network, on onReceivedError and on an error-like title, and set again only when the
     * no-network retry succeeds. jsBack reads it to choose between the page's own back and the
     * WebView history.
     */
    private boolean loadFlag = true;
    /**********************************
     * 微信支付相关*
     **********************************/
    //微信支付
    private WeiXinPayItemEntity wxPayEntity;

    /**
     * Created and registered with the WeChat app id in initWxApi. gotoPay uses it to check that
     * WeChat is installed, and sendPayReq uses it to send the payment request.
     */
    private IWXAPI iwxapi; //微信支付api

    /**********************************
     * 支付宝支付相关*
     **********************************/
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Defined alongside SDK_PAY_FLAG. mHandler shows its msg.obj in a toast, but pay() only posts
     * SDK_PAY_FLAG.
     */
    private static final int SDK_CHECK_FLAG = 2;

    //支付宝支付
    private ShopAlipayEntity aliPayEntity;

    /********************************
     * 订单支付回调*
     ********************************/
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built this view, which is why pay() posts its
        // result here instead of touching the UI from the payment thread.
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the case: SDK_PAY_FLAG carries the raw result string from
            // PayTask.pay, and SDK_CHECK_FLAG carries a value that is only toasted.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The result string is parsed once here, and the page is told about both
                    // success and failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // "9000" leads to paySuccessLoadUrl(0). "8000" only shows a pending toast and
                    // leaves the page without any notification. Any other status, including a null
                    // one, leads to paySuccessLoadUrl(1).
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                        //支付成功也需要通知H5刷新界面
                        paySuccessLoadUrl(0);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else {
                            // 该笔订单支付失败
                            showToast("支付失败!");
                            //支付失败，也通知H5刷新界面
                            paySuccessLoadUrl(1);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    showToast("检查结果为：" + msg.obj);
                    break;
                }
                default: {
                }
            }
        }
    };
    /**
     * Only assigned, set to false in onPageFinished.
     */
    private boolean setupUrl = false;

    /**
     * All three constructors share initView, so inflation and WebView setup are the same whether
     * the view is built in code or from XML.
     */
    public BleWebView(Context context) {
        super(context);
        initView(context);
    }

    public BleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The order matters. The layout must be inflated before any findViewById. The loading cover
     * must be found before switchLoadingCover runs. Both JS interface objects must exist before
     * setWebViewParams registers them. The BleManager callback added here is removed only in
     * onViewDestroy.
     */
    public void initView(Context context) {
        BleManager.getInstance().addCallback(this);
        this.mContext = context;
        webJavaScriptinterface = new WebJavaScriptinterface(this);
        bleJavaScriptInterface = new BleJavaScriptInterface();
        // If no inflater is returned, nothing is inflated and the findViewById calls below return
        // null.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_layout_gl_web, this);
        }
        //先注册微信
        initWxApi();
        // The cover is hidden at first. setupUrl and onPageStarted show it, and onPageFinished and
        // onReceivedError hide it again.
        mIvLoadingCover = (ImageView) findViewById(R.id.iv_web_loading_cover);
        switchLoadingCover(false);
        mWebView = (WebView) findViewById(R.id.web_view);
        mPbWebLoad = (ProgressBar) findViewById(R.id.pb_web_loading);
        mLayoutNoNetwork = (RelativeLayout) findViewById(R.id.no_net_rel);
        // Tapping the no-network panel is the retry. While offline it keeps the panel up and shows
        // a toast. Once online it shows the WebView, reloads mLoadUrl and sets loadFlag back to
        // true.
        mLayoutNoNetwork.setOnClickListener(view -> {
            if (isNetWorkDisconnected()) {
                mLayoutNoNetwork.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                loadFlag = false;
            } else {
                mLayoutNoNetwork.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mLoadUrl);
                loadFlag = true;
            }
        });
        // Applies the settings, JS bridges and clients, and must run after mWebView is found.
        setWebViewParams();
    }

    /**
     * The only place the cover's visibility changes; true shows it and false hides it.
     */
    private void switchLoadingCover(boolean loadingCover) {
        mIvLoadingCover.setVisibility(loadingCover ? VISIBLE : GONE);
    }

    /*****************************************************************************
     *               IGlWebViewCallback                   *
     *****************************************************************************/

    public interface IGlWebViewCallback {

        void onCmdGotoLogin();

        void OnCmdHideBottomBar(boolean hideBottomBar);

        void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback);

        void OnOpenFileChooser(ValueCallback<Uri> uploadMsg);

        void cmdOpenProductDetail(String shopProductId);

        void cmdSwitchMainTabIndex(String tabIndex);

        void cmdRefreshWeb();

        void onOpenUrl(String url, int needNavigator);

        void onGotoBindDevicePath(int path);

    }

    /**
     * A single listener slot, so registering a second callback replaces the first. Every cmd*
     * helper checks it for null before forwarding.
     */
    private IGlWebViewCallback mEventCallback;

    /**
     * The host supplies this to receive login, tab, product, URL, file chooser and bind-device
     * commands from the page.
     */
    public void registerEventCallback(IGlWebViewCallback callback) {
        mEventCallback = callback;
    }

    /**
     * Sets the slot to null, so every command from the page is then dropped without effect.
     */
    public void unregisterEventCallback(IGlWebViewCallback callback) {
        mEventCallback = null;
    }

    /**
     * The Alipay PayTask, sendJsMethod and onRequestPermission all need this activity. While it is
     * null, BLE events are dropped and permission requests are skipped.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reloads whatever page is current, which may not be mLoadUrl after in-page navigation.
     */
    public void refreshPage() {
        mWebView.reload();
    }

    /**
     * Records the URL right away but loads it 100 ms later on a new Handler.
     */
    public void setupUrl(String url) {
        LogUtils.d(TAG, new Object[]{"setupUrl,url=" + url});
        this.mLoadUrl = url;
        // A Handler with no arguments binds to the calling thread's looper, so the load runs on
        // that thread after the delay.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                LogUtils.d(TAG, new Object[]{"loadUrl,url=" + mLoadUrl});
                // Clearing history here means onBackup cannot return to pages from an earlier URL.
                // Clearing the cache with true also removes cached disk files.
                mWebView.clearHistory();
                mWebView.clearCache(true);
                switchLoadingCover(true);
                mWebView.loadUrl(mLoadUrl);
            }
        }, 100);
    }

    /**
     * Returns true when the WebView went back one page. False means there is no history left and
     * the caller can handle back itself.
     */
    public boolean onBackup() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /*****************************************************************************
     *                           支付宝相关                         *
     *****************************************************************************/

    public String getSignType() {
        // Added at the end of the order string built in pay(). It is the sign type Alipay uses to
        // check the signature.
        return "sign_type=\"RSA\"";

    }

    /**
     * 拼接订单信息与服务端返回的签名，在新线程中调起支付宝支付。
     */
    public void pay() {
        // pay() needs aliPayEntity to be set first, which happens in onGetOrderRepayAlipaySuccess
        // or gotoPay. A missing entity or missing results stops it with a toast.
        if (aliPayEntity == null) {
            showToast("订单为空!");
            return;
        }
        ShopAlipayEntityItem item = aliPayEntity.getResults();
        if (item == null) {
            showToast("订单为空!");
            return;
        }
        //通过封装类生成符合支付宝要求格式的订单信息
        String info = AlipayOrderBuilder.getInstance().buildOrderString(item);
        //对服务端返回的签名进行URL编码
        String sign = item.getSign();
        // If the encoding fails, the raw signature is used unchanged.
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The final string has the form info&sign="<encoded sign>"&sign_type="RSA", with the
        // signature in double quotes after URL-encoding.
        final String orderInfo = info + "&sign=" + "\"" + sign + "\"&" + getSignType();
        // PayTask.pay blocks until the user finishes in the Alipay flow, so it runs on a separate
        // thread. PayTask is built with the activity from setActivity.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                // The result is passed as msg.obj with what=SDK_PAY_FLAG, and mHandler's first
                // case reads it there.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

		/**
		 * 这里只是调用SDK的支付方法而已,支付需要在新的线程中去调用
		 */
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for every payment; nothing stops two payments from running at
        // once.
        payThread.start();
    }

    /**
     * Called when requestAlipay gets the signed order from the server; it stores the entity and
     * starts the Alipay flow right away.
     */
    @Override
    public void onGetOrderRepayAlipaySuccess(ShopAlipayEntity item) {
        // Replaces any earlier order, so pay() always uses the newest one.
        aliPayEntity = item;
        pay();
    }

    @Override
    public void onGetOrderRepayAlipayFailure(int statusCode, String error_msg) {
        showToast(error_msg);
    }

    /*****************************************************************************
     *                           微信相关                         *
     *****************************************************************************/

    private void initWxApi() {
        // The API is created with the app id from CommonConst, and signature checking is turned
        // off by the false argument.
        iwxapi = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID, false);
        // A failed registration is not handled; only a successful one is logged.
        boolean isRegSucc = iwxapi.registerApp(CommonConst.weixinAppID);
        if (isRegSucc) {
            LogUtils.e(TAG, new Object[]{"-----------注册重构-------------"});
        }
    }

    /**
     * Server reply to requestWechat. It unwraps the results item and sends the pay request.
     */
    @Override
    public void onGetOrderRepayWeixinSuccess(WeiXinPayEntity weixinPayEntity) {
        // If getResults() is null, sendPayReq shows "订单为空!" and does nothing else.
        wxPayEntity = weixinPayEntity.getResults();
        sendPayReq();
    }

    /**
     * Copies the server's prepay fields into a PayReq one for one. The app does not compute or
     * check the signature itself.
     */
    private void sendPayReq() {
        if (wxPayEntity == null) {
            showToast("订单为空!");
            return;
        }

        PayReq req = new PayReq();
        req.appId = wxPayEntity.getAppid();
        req.partnerId = wxPayEntity.getPartnerid();
        req.prepayId = wxPayEntity.getPrepayid();
        req.nonceStr = wxPayEntity.getNoncestr();
        // PayReq needs the time stamp as a string, so the numeric value from the entity is
        // converted here.
        req.timeStamp = String.valueOf(wxPayEntity.getTimestamp());
        req.packageValue = wxPayEntity.getPackageStr();
        req.sign = wxPayEntity.getSign();

        // Only hands the request to the WeChat app. The payment result does not come back through
        // this view.
        iwxapi.sendReq(req);
    }

    @Override
    public void onGetOrderRepayWeixinFailure(int statusCode, String error_msg) {
        showToast(error_msg);
    }

    /**
     * Every user message in this view goes through here as a long toast.
     */
    public void showToast(String msg) {
        ToastHelper.showLongText(getContext(), msg);
    }

    /**
     * Returns true and shows a network-error toast when NetworkUtils reports no network. Callers
     * use the result to swap to the no-network panel.
     */
    public boolean isNetWorkDisconnected() {
        if (NetworkUtils.isNetworkAvailable()) {
            return false;
        } else {
            showToast("网络异常,请检查网络连接!");
            return true;
        }
    }

    /*****************************************************************************
     *               WebView方法                       *
     *****************************************************************************/

    public void reloadSceneH5() {
        // Produces "javascript:onMessageFromApp(3)", which asks the page to reload its scene.
        String uri = new StringBuilder().append("javascript:").append("onMessageFromApp").append("(").append(3).append(")").toString();
        LogUtils.d(TAG, new Object[]{"reloadSceneH5,url=\n" + uri});
        mWebView.loadUrl(uri);
    }

    /**
     * Call this when the host is destroyed. Removing the BLE callback stops BleManager from
     * calling into a destroyed WebView. After destroy(), mWebView is no longer usable.
     */
    public void onViewDestroy() {
        BleManager.getInstance().removeCallback(this);
        mWebView.destroy();
    }

    /**
     * Sends the login state to the page. When logged in it calls
     * onMessageFromLoginBack('0','<userId>','<session>'); when logged out it calls
     * onMessageFromLoginBack('1').
     */
    public void updateLoginState(boolean isLogin) {
        //登录状态变化时，原生主动调用js登录回调
        StringBuilder uri = new StringBuilder();
        // The user id and session are put into the script as they are, between single quotes, with
        // no escaping.
        uri.append("javascript:").append("onMessageFromLoginBack").append("(");
        if (isLogin) {
            String userId = AccountManager.getInstance().getAccountId();
            String session = LoginManager.getInstance().getSessionId();
            uri.append("'").append(0).append("'").append(",").append("'").append(userId).append("'").append(",").append("'").append(session).append("'");
        } else {//{type：1=未登录，userId,session}返回的type值为1
            uri.append("'").append(1).append("'");
        }

        uri.append(")");
        String url = uri.toString();
        // url 含有 session，不写入日志
        LogUtils.d(TAG, new Object[]{"loginStateUpdate,isLogin=" + isLogin});
        mWebView.loadUrl(url);
    }

    /**
     * Called once from initView. It has to finish before any loadUrl, because it sets the two JS
     * bridges and both clients.
     */
    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void setWebViewParams() {
        // JavaScript must be on, or neither the JS bridges nor the "javascript:" callbacks in this
        // class would run.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);//设置webview支持缩放
        webSettings.setBuiltInZoomControls(false);//设置是否启用内置的缩放控制。
        webSettings.setSavePassword(false);//关闭密码保存提醒功能
        // 设置webview是否使用缓存;LOAD_NO_CACHE 不使用缓存，只从网络获取数据.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // API 19 and above use a hardware layer, and older versions use a software layer.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A text zoom of 100 keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        // 启用 appCache
        webSettings.setAppCacheEnabled(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        // 不阻塞网络图片
        webSettings.setBlockNetworkImage(false);
        // 启用 File API 访问系统文件?
        webSettings.setAllowFileAccess(true);
        // 允许js自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This is the last layout algorithm set, so it overrides the NARROW_COLUMNS value set
        // above: SINGLE_COLUMN on API 19 and up, NORMAL below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 重点智能自适应大小
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // With both overview mode and wide viewport off, the page is laid out at the WebView's own
        // width.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        webSettings.setDefaultFontSize(16);

        //设置最小的字体大小
        webSettings.setMinimumFontSize(12);

        webSettings.setGeolocationEnabled(true);

        // The app-cache path is the app's cache directory from AppUtils.
        String appCacheDir = AppUtils.getCacheDirPath(getContext());
        LogUtils.d(TAG, new Object[]{"dir:" + appCacheDir + "   appcache:" + appCacheDir});
        webSettings.setAppCachePath(appCacheDir);
        // The page calls WebJavaScriptinterface methods as window.myjs and BleJavaScriptInterface
        // methods as window.myble.
        mWebView.addJavascriptInterface(webJavaScriptinterface, "myjs");
        mWebView.addJavascriptInterface(bleJavaScriptInterface, "myble");
        // The clients go in last, after all the settings are applied.
        setWebViewClient();
        setWebChromeClient();
    }

    /**
     * 当点击链接时,希望覆盖而不是打开新窗口
     */
    private void setWebViewClient() {
        // Takes over link clicks inside the page and routes each one by scheme, by marker and by
        // host.
        mWebView.setWebViewClient(new WebViewClient() {

            // Always returns true, so the WebView never loads a URL by itself. Same-host URLs are
            // loaded through view.loadUrl, and every other case goes to setUrl or to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(new Object[]{TAG, "shouldOverrideUrlLoading 111,url = " + url});
                // While offline no link is followed. The no-network panel is shown instead, and
                // loadFlag is cleared so jsBack falls back to history.
                boolean isInternetDown = isNetWorkDisconnected();
                if (isInternetDown) {
                    mLayoutNoNetwork.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    loadFlag = false;
                } else {
                    mLayoutNoNetwork.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    // mailto, geo and tel links are opened by other apps with a VIEW intent.
                    if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        mContext.startActivity(intent);
                    } else {
                        LogUtils.i(new Object[]{TAG, "shouldOverrideUrlLoading 222 ,url = " + url});
                        // Any URL containing the DDHJiaoBao marker is a command for this app, not
                        // a page. setUrl handles it and nothing is loaded.
                        if (url.contains("DDHJiaoBao")) {
                            setUrl(url);
                        } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mLoadUrl).getHost())) {
                            view.loadUrl(url);
                        } else {
                            // Links to any other host open in an outside app through a VIEW
                            // intent.
                            mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        }
                    }
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d(TAG, new Object[]{"onPageStarted,url = " + url});
                // Each page start shows the cover and resets the bar to 0. onProgressChanged hides
                // the bar at 100.
                switchLoadingCover(true);
                mPbWebLoad.setVisibility(View.VISIBLE);
                mPbWebLoad.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                switchLoadingCover(false);
                // Finishing a page hides the cover but leaves loadFlag unchanged.
                setupUrl = false;
                LogUtils.d(TAG, new Object[]{"onPageFinished,url = " + url});
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d(TAG, new Object[]{"onReceivedError,failingUrl = " + failingUrl});
                switchLoadingCover(false);
                // After a load error, jsBack uses the WebView history, because the page may not be
                // able to handle a JS back.
                loadFlag = false;
            }
        });
    }

    /**
     * Passes file chooser requests to the host and grants geolocation by host. It also tracks
     * progress, shows alerts natively and treats error-like titles as failures.
     */
    private void setWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView that the host will finish filePathCallback. If no
            // event callback is registered, nothing ever completes it.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.e(new Object[]{TAG, "OpenFile3"});
                OnShowFileChooser(filePathCallback);
                // The chooser result reaches the page only when the host calls filePathCallback.
                return true;
            }

            // This three-argument openFileChooser form is handed to the host the same way as
            // onShowFileChooser.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtils.e(new Object[]{TAG, "OpenFile3"});
                OnOpenFileChooser(uploadMsg);
            }

            // Geolocation is allowed only for pages whose host matches mLoadUrl's host, and the
            // decision is not kept (retain=false).
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                callback.invoke(origin, TextUtils.equals(Uri.parse(origin).getHost(), Uri.parse(mLoadUrl).getHost()), false);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden without being set to 100; below that the bar shows the
                // current value.
                if (newProgress == 100) {
                    mPbWebLoad.setVisibility(View.GONE);
                } else {
                    mPbWebLoad.setProgress(newProgress);
                }
            }

            // Shows JS alerts as a native dialog. The dialog cannot be cancelled, so OK is the
            // only way to confirm jsResult.
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
                LogUtils.e(new Object[]{TAG, "onJsAlert ,AlertDialog" + "message=" + s1 + ",jsResult=" + jsResult});
                // An alert with the message "定位失败" returns true without showing a dialog and
                // without confirming jsResult.
                if ("定位失败".equalsIgnoreCase(s1)) {
                    return true;
                }
                new AlertDialog.Builder(webView.getContext())
                        .setMessage(s1)
                        .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) (dialog, which) -> jsResult.confirm())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            // The title is used only to detect errors; the first check has an empty body.
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (!TextUtils.isEmpty(s) && !s.contains("html") && !s.contains("/") && !s.contains("?")) {

                }
                // A title counted as an error by isHttpError clears loadFlag, just like
                // onReceivedError does.
                if (isHttpError(s)) {
                    loadFlag = false;
                }
            }
        });
    }

    /**
     * Forwards to the host only when a callback is registered.
     */
    private void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        if (null != mEventCallback) mEventCallback.OnShowFileChooser(filePathCallback);
    }

    /**
     * Same forwarding as OnShowFileChooser, for the single-file callback type.
     */
    private void OnOpenFileChooser(ValueCallback<Uri> uploadMsg) {
        if (null != mEventCallback) mEventCallback.OnOpenFileChooser(uploadMsg);
    }

    //设置Url带的数据
    private void setUrl(String url) {
        // Expects the URL to contain "DDHJiaoBao####"; everything after the first such marker is
        // the command.
        String type = url.split("DDHJiaoBao####")[1];
        // Fields are split on "####". For example, "pay####session=s&payMethod=alipay&orderId=7"
        // gives str[0]="pay" and str[1]="session=s&payMethod=alipay&orderId=7".
        String str[] = type.split("####");
        // A "home" command does nothing. "pay" and "call" both read str[1], so they need a second
        // field.
        if ("home".equals(str[0])) {

        } else if ("pay".equals(str[0])) {
            payType(str[1]);
        } else if ("call".equals(str[0])) {
            callMobile(str[1]);
        }

    }

    //直接拨打电话
    private void callMobile(String url) {
        // Takes the text after the first '=' and before the next one. For example, "mobile=123"
        // dials 123.
        String call = url.split("=")[1];
        Intent inPhoneCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + call));
        inPhoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(inPhoneCall);
    }

    //支付相关
    private void payType(String type) {

        // Parses a "key=value&key=value" query into params, then starts a payment only if the
        // session in it matches the current login.
        if (TextUtils.isEmpty(type)) return;
        // A later repeat of a key replaces the earlier value.
        Map<String, String> params = new HashMap<String, String>();
        // For example, "session=s&payMethod=wxpay&orderId=7" gives three entries.
        String[] paramsStr = type.split("&");
        for (int i = 0; i < paramsStr.length; i++) {
            if (paramsStr[i] == null || "".equals(paramsStr[i])) {
                continue;
            }
            // A pair with no '=' or more than one splits into a length other than 2 and is
            // skipped, so a value that contains '=' is dropped.
            String[] classsName = paramsStr[i].split("=");
            // Only well-formed pairs are stored; any other piece is ignored without notice.
            if (classsName.length == 2) {
                params.put(classsName[0], classsName[1]);
            }
        }
        //校验session
        String sessionId = LoginManager.getInstance().getSessionId();
        // If the session is missing or empty, no payment starts. The same happens if it does not
        // match the current session or if payMethod is neither "alipay" nor "wxpay".
        String session = params.get("session");
        if (!TextUtils.isEmpty(session)) {
            //先判断session是否一致，再判断支付类型和订单号
            if (sessionId.equals(session)) {
                // The order id comes from the "orderId" key. The server call gets it unchanged,
                // and it may be null.
                String payMethod = params.get("payMethod");
                String orderNo = params.get("orderId");
                if ("alipay".equals(payMethod)) {
                    requestAlipay(orderNo);
                } else if ("wxpay".equals(payMethod)) {
                    requestWechat(orderNo);
                }
            }
        }


    }

    /**
     * @param orderNo 订单号
     */
    private void requestWechat(String orderNo) {
        // Asks the server to re-prepare this order for WeChat. The reply comes back through
        // onGetOrderRepayWeixinSuccess or onGetOrderRepayWeixinFailure.
        AccountManager.getInstance().getServiceorderRepayForWeixin(orderNo, "wxpay", this, (LifecycleOwner) this);
    }

    /**
     * @param orderNo 订单号
     */
    private void requestAlipay(String orderNo) {
        // Asks the server to re-sign this order for Alipay. The reply comes back through
        // onGetOrderRepayAlipaySuccess or onGetOrderRepayAlipayFailure.
        AccountManager.getInstance().getServiceorderRepayForAlipay(orderNo, "alipay", this, (LifecycleOwner) this);
    }

    /**
     * 跳转到支付
     */
    public void gotoPay(String type, String result) {
        // Starts a payment from order data the page already has, without a server round trip.
        // result is the JSON item for the payment type given in type.
        LogUtils.i(new Object[]{TAG, "gotoPay,支付数据： type:" + type + ",result=" + "\n" + result});
        // For "alipay", the JSON is wrapped in a new ShopAlipayEntity so that pay() can read it
        // the same way as a server reply.
        if ("alipay".equals(type)) {
            try {
                // Only IllegalStateException is caught around the parse and the pay call.
                ShopAlipayEntityItem item = new Gson().fromJson(result, ShopAlipayEntityItem.class);
                aliPayEntity = new ShopAlipayEntity();
                aliPayEntity.setResults(item);
                pay();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if ("wxpay".equals(type)) {
            // WeChat must be installed before the order is parsed. If it is missing, the user gets
            // a toast and nothing else happens.
            if (iwxapi.isWXAppInstalled()) {
                try {
                    // Sets wxPayEntity directly. A null parse result makes sendPayReq show
                    // "订单为空!".
                    wxPayEntity = new Gson().fromJson(result, WeiXinPayItemEntity.class);
                    sendPayReq();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            } else {
                showToast("未安装微信！");
            }
        }
    }

    //通知H5支付结果
    public void paySuccessLoadUrl(int type) {
        // Produces "javascript:onMessageFromPayBack(<type>)". mHandler passes 0 after a success
        // and 1 after a failure.
        String uri = new StringBuilder().append("javascript:").append("onMessageFromPayBack").append("(").append(type).append(")").toString();
        LogUtils.d(TAG, new Object[]{"paySuccessLoadUrl,url=" + "\n" + uri});
        mWebView.loadUrl(uri);
    }

    /************************************
     * 蓝牙交互
     ************************************/
    /**
     * ble
     */

    @JavascriptInterface
    public void doH5ToAppResult(final String msg) {
        // Handles a JSON command from the page. The "type" field picks the action, from 0 to 6.
        LogUtils.i(new Object[]{TAG, "doAppResult,H5 to Native action: = " + msg});
        try {
            // Any parse or dispatch exception is caught below and only printed. Unknown types and
            // a null result do nothing.
            ShopH5CallBackItem o = new Gson().fromJson(msg, ShopH5CallBackItem.class);
            if (null != o) {
                // Type 0 asks the host to open login.
                if (o.getType() == 0) {
                    cmdGotoLogin();
                } else if (o.getType() == 1) {
                    // For type 1, reloadView "equity" refreshes the page. Otherwise the path
                    // "bindCarDevice" maps to bind path 0 and "bindHomeDevice" maps to 1, and any
                    // other path is ignored.
                    if ("equity".equalsIgnoreCase(o.getReloadView())) cmdRefreshWeb();
                    else {
                        String path = o.getPath();
                        if ("bindCarDevice".equalsIgnoreCase(path)) {
                            GotoBindDevicePath(0);
                        } else if ("bindHomeDevice".equalsIgnoreCase(path))
                            GotoBindDevicePath(1);
                    }
                } else if (o.getType() == 2) cmdHideBottomBar(!(o.getShow() != 0));
                else if (o.getType() == 3) gotoMiniApp(o.getMiniApp());
                else if (o.getType() == 4) {
                    // An empty id is treated the same as a missing one, so the URL branch is
                    // taken.
                    String shopProductId = o.getShopProductId();
                    if (!TextUtils.isEmpty(shopProductId)) cmdOpenProductDetail(shopProductId);
                    else cmdOpenUrl(o.getUrl(), o.getNeedNavigator());
                } else if (o.getType() == 5) {
                    // Type 5 switches the host's main tab. An empty index is ignored.
                    String tabbarIndex = o.getTabbarIndex();
                    if (!TextUtils.isEmpty(tabbarIndex))
                        cmdSwitchMainTabIndex(tabbarIndex);
                } else if (o.getType() == 6) {
                    // Type 6 opens the dialer with the given number; an empty number is ignored.
                    String mobile = o.getMobile();
                    if (!TextUtils.isEmpty(mobile))
                        gotoPhoneCall(mobile);
                }
            }
        } catch (Exception e) {
            // A catch-all, so a malformed message from the page never throws back into the JS
            // bridge.
            e.printStackTrace();
        }
    }

    /**
     * 刷新当前页
     */
    private void cmdRefreshWeb() {
        // Forwards only when a host callback is registered.
        if (null != mEventCallback) mEventCallback.cmdRefreshWeb();
    }

    /**
     * 切换tab
     *
     * @param index
     */
    private void cmdSwitchMainTabIndex(String index) {
        // The index is passed on as the string received from the page.
        if (null != mEventCallback) mEventCallback.cmdSwitchMainTabIndex(index);
    }


    /**
     * 拨号
     *
     * @param phoneNum
     */
    private void gotoPhoneCall(String phoneNum) {
        // ACTION_DIAL fills in the number and leaves the call to the user. NEW_TASK lets it start
        // from a non-activity context.
        Intent inPhoneCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNum));
        inPhoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(inPhoneCall);
    }


    /**
     * 跳转商品详情
     */
    private void cmdOpenProductDetail(String productId) {
        // Only reached with a non-empty product id.
        if (null != mEventCallback) mEventCallback.cmdOpenProductDetail(productId);
    }

    /**
     * 去登录
     */
    private void cmdGotoLogin() {
        // Reached both from doH5ToAppResult type 0 and from jumpToActivity type 0.
        if (null != mEventCallback) mEventCallback.onCmdGotoLogin();
    }


    /**
     * 隐藏
     */
    private void cmdHideBottomBar(boolean isHide) {
        // isHide is true when the page sent show=0.
        if (null != mEventCallback) mEventCallback.OnCmdHideBottomBar(isHide);
    }

    /**
     * 新开一个界面
     *
     * @param url
     */
    private void cmdOpenUrl(String url, int type) {
        // type is the needNavigator value from the page, passed on unchanged.
        if (null != mEventCallback) mEventCallback.onOpenUrl(url, type);
    }


    /**
     * path is 0 for bindCarDevice and 1 for bindHomeDevice.
     */
    private void GotoBindDevicePath(int path) {
        if (null != mEventCallback) mEventCallback.onGotoBindDevicePath(path);
    }

    /**
     * A null mini-program item does nothing. The id becomes the mini program's user name, and path
     * is used only when it is non-empty.
     */
    private void gotoMiniApp(MiniAppItem miniApp) {
        if (null != miniApp) {
            String userName = miniApp.getId();
            String path = miniApp.getPath();
            // When offline, the user gets a short network-off toast and no request is sent.
            if (NetworkUtils.isNetworkAvailable()) {
                // Creates a new API with the same app id rather than reusing iwxapi.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName; // 填小程序原始id
                if (!TextUtils.isEmpty(path)) req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"，开发者可以在
                // 启动小游戏时获取到启动参数 "foo" => "bar"。
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版 or 体验版 或正式版，默认是正式版
                // This only hands the launch to WeChat. The outcome is not reported back to this
                // view.
                api.sendReq(req);
            } else ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /**
     * 返回前一个页面
     */
    public void jsBack() {
        // While loadFlag is set, back is handled by the page's GLSX.AppCallJs.back. Otherwise the
        // WebView goes back through its own history, if there is any.
        if (loadFlag)
            mWebView.loadUrl("javascript:GLSX.AppCallJs.back()");
        else if (mWebView.canGoBack())
            mWebView.goBack();
    }

    /**
     * Assigned in initView and registered as "myjs". It receives this view as its Host.
     */
    private WebJavaScriptinterface webJavaScriptinterface;//JS与Native功能方法类

    /**
     * Annotated so that JS can call it when this object is the one registered as a bridge.
     */
    @JavascriptInterface
    public void jumpToNativeApp(int type, String url) {
        jumpToActivity(type, url);
    }

    /**
     * Only type 0 does anything, which is to ask the host to open login. url is not used.
     */
    public void jumpToActivity(int type, String url) {
        if (type == 0) {
            cmdGotoLogin();
        }
    }

    /**
     * Returns true for an empty title, for "找不到网页", or for any title containing "40" or "50". For
     * example, "404 Not Found" gives true and "Home" gives false.
     */
    private boolean isHttpError(String title) {
        if (TextUtils.isEmpty(title)) return true;
        if ("找不到网页".equals(title)) return true;
        if (title.indexOf("40") >= 0 || title.indexOf("50") >= 0) {
            return true;
        }
        return false;
    }

    public void share(String title,String message,String url,String imageUrl){

    }

    public void onSendMateCmdFailure(String error){

    }

    public void onSendMateCmdSuccess(String json){

    }

    /**
     * Only ll_return_view is handled, and it goes to jsBack. Other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ll_return_view:
                jsBack();
                break;
        }
    }

    // 字段名即序列化给js的json键名，保持不变
    private class BleDeviceEntry {
        /**
         * The constructor stores name in b, mac in c, rssi in d and scanRecord in e.
         */
        private String b;
        private String c;
        private int d;
        private String e;

        /**
         * Null name and scanRecord become empty strings, and mac is stored as it is.
         */
        BleDeviceEntry(String name, String mac, int rssi, String scanRecord) {
            this.b = name == null ? "" : name;
            this.c = mac;
            this.d = rssi;
            this.e = scanRecord == null ? "" : scanRecord;
        }
    }

    //回调js 开启监听特征值成功事件
    @Override
    public void onOpenNotifySuccess() {
        // Events with no data call the JS function with no arguments, for example
        // onBleOpenNotifySuccess().
        sendJsMethod(null, "onBleOpenNotifySuccess");
    }

    //回调js 开启监听特征值失败事件
    @Override
    public void onOpenNotifyFailure(BleException exception) {
        // The exception is serialized by JsonUtils and passed as one quoted string argument.
        sendJsMethod(JsonUtils.toJson(exception), "onBleOpenNotifyFailure");
    }

    //回调js 停止监听特征值失败事件
    @Override
    public void onStopNotifyFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleStopNotifyFailure");
    }

    //回调js 监听当前特征值返回的数据
    @Override
    public void onNotifyCheckExceptionResult(byte[] data) {
        try {
            JSONObject object = new JSONObject();
            // Byte data is sent as a hex string under "data". Null data is sent as an empty
            // string.
            object.put("data", data == null ? "" : ConvertUtils.bytes2HexString(data));
            sendJsMethod(object.toString(), "onBleNotifyCheckExceptionResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 开始监听当前特征值内容互动是否可用成功事件
    @Override
    public void onOpenIndicateSuccess() {
        sendJsMethod(null, "onBleOpenIndicateSuccess");
    }

    //回调js 开始监听当前特征值内容互动是否可用失败异常事件
    @Override
    public void onOpenIndicateFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleOpenIndicateFailure");
    }

    //回调js 停止当前特征值内容互动是否可用失败事件
    @Override
    public void onStopIndicateFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleStopIndicateFailure");
    }

    //回调js 监听当前特征值内容互动是否可用是否返回数据成功事件
    @Override
    public void onIndicateCheckExceptionResult(byte[] data) {
        try {
            JSONObject object = new JSONObject();
            object.put("data", data == null ? "" : ConvertUtils.bytes2HexString(data));
            sendJsMethod(object.toString(), "onBleIndicateCheckExceptionResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 连接设备成功事件
    @Override
    public void onConnectSuccess(BleDevice bleDevice) {
        try {
            JSONObject object = new JSONObject();
            // Gives the same name, mac, rssi and scanRecord object as onScaning, with a null name
            // or scan record turned into "".
            object.put("name", bleDevice.getName() == null ? "" : bleDevice.getName());
            object.put("mac", bleDevice.getMac());
            object.put("rssi", bleDevice.getRssi());
            object.put("scanRecord", bleDevice.getScanRecord() != null ? ConvertUtils.bytes2HexString(bleDevice.getScanRecord()) : "");
            sendJsMethod(object.toString(), "onBleConnectSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 连接设备失败事件
    @Override
    public void onConnectFailure(BleException exception) {
        // Same quoted-JSON convention as the other failure callbacks.
        sendJsMethod(JsonUtils.toJson(exception), "onBleConnectFailure");
    }

    //回调js 连接断开事件
    @Override
    public void onDisconnect(boolean isActiveDisConnected) {
        try {
            JSONObject object = new JSONObject();
            // isActiveDisConnected is forwarded from BleManager as a boolean.
            object.put("isActiveDisConnected", isActiveDisConnected);
            sendJsMethod(object.toString(), "onBleDisconnect");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 连接开始事件
    @Override
    public void onConnectStart() {
        sendJsMethod(null, "onBleConnectStart");
    }

    //回调js 开始搜索事件
    @Override
    public void onScanStart() {
        sendJsMethod(null, "onBleScanStart");
    }

    //回调js 搜索中返回的数据
    @Override
    public void onScaning(BleDevice bleDevice) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", bleDevice.getName() == null ? "" : bleDevice.getName());
            object.put("mac", bleDevice.getMac());
            object.put("rssi", bleDevice.getRssi());
            object.put("scanRecord", bleDevice.getScanRecord() != null ? ConvertUtils.bytes2HexString(bleDevice.getScanRecord()) : "");
            sendJsMethod(object.toString(), "onBleScaning");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 最后返回搜索完毕蓝牙列表事件
    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        // Builds one BleDeviceEntry per device in scan order.
        List<BleDeviceEntry> bleDeviceEntries = new ArrayList<>();
        // A null or empty list skips the loop, so the page still gets onBleScanFinished with an
        // empty entry list.
        if (scanResultList == null || scanResultList.size() == 0) {

        } else {
            for (BleDevice bleDevice : scanResultList) {
                bleDeviceEntries.add(new BleDeviceEntry(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi(), ConvertUtils.bytes2HexString(bleDevice.getScanRecord())));
            }
        }
        // Serializes the whole list and sends it as one JSON string argument.
        sendJsMethod(JsonUtils.toJson(bleDeviceEntries), "onBleScanFinished");
    }

    //回调js 写特征值成功内容事件
    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        // Progress for a write: current and total are passed on, with the chunk just written as
        // hex.
        try {
            JSONObject object = new JSONObject();
            object.put("current", current);
            object.put("total", total);
            // A null chunk is sent as an empty string.
            object.put("justWrite", justWrite == null ? "" : ConvertUtils.bytes2HexString(justWrite));
            sendJsMethod(object.toString(), "onBleWriteSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 写特征值失败事件
    @Override
    public void onWriteFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleWriteFailure");
    }

    //回调js 读取当前特征值内容成功事件
    @Override
    public void onReadSuccess(byte[] data) {
        try {
            JSONObject object = new JSONObject();

            object.put("data", data == null ? "" : ConvertUtils.bytes2HexString(data));
            sendJsMethod(object.toString(), "onBleReadSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 读取当前特征值内容失败事件
    @Override
    public void onReadFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleReadFailure");
    }

    //回调js 读取当前特征值信号信息成功回调事件
    @Override
    public void onReadRssiSuccess(int rssi) {
        try {
            JSONObject object = new JSONObject();
            object.put("rssi", rssi);
            sendJsMethod(object.toString(), "onBleReadRssiSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 读取当前特征值信号失败回调事件
    @Override
    public void onReadRssiFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleReadRssiFailure");
    }

    //回调js 设置最大传输单元成功事件
    @Override
    public void onSetMtuSuccess(int mtu) {
        try {
            JSONObject object = new JSONObject();
            object.put("mtu", mtu);
            sendJsMethod(object.toString(), "onBleSetMtuSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回调js 设置最大传输单元失败事件
    @Override
    public void onSetMtuFailure(BleException exception) {
        sendJsMethod(JsonUtils.toJson(exception), "onBleSetMtuFailure");
    }

    /**
     * Asks for fine and coarse location with request code 1. The result goes to the activity, not
     * to this view. Nothing happens before setActivity.
     */
    @Override
    public void onRequestPermission() {
        if (activity == null) return;
        // Activity.requestPermissions is the API 23 call.
        activity.requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /**
     * All BLE events reach the page through here. With no activity set, the event is dropped
     * without notice.
     */
    private void sendJsMethod(String resultContent, String methodName) {
        // This check happens before posting, so an activity set later does not replay events that
        // were dropped.
        if (activity == null) return;
        // BLE callbacks may arrive on any thread, so the loadUrl is posted to the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder methodCall = new StringBuilder().append("javascript:").append(methodName).append("(");
                // A null result gives an empty argument list. Any non-null content is passed as
                // one single-quoted JS string.
                if (resultContent != null) {
                    methodCall.append(toJsStringLiteral(resultContent));
                }
                String url = methodCall.append(")").toString();
                LogUtils.d(TAG, new Object[]{url});
                mWebView.loadUrl(url);
            }
        });

    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // The escaped set is control characters below 0x20, both quote characters, backslash,
            // %, < and >. U+2028 and U+2029 are included because JS treats them as line
            // terminators.
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '%'
                    || ch == '<' || ch == '>' || ch == '\u2028' || ch == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

}
