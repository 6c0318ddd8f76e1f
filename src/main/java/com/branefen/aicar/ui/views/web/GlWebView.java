/*
 * Wraps a Tencent X5 WebView in a layout that adds a progress bar, a loading cover and a
 * no-network panel, and links H5 pages to native features. Page commands arrive as JSON in
 * doH5ToAppResult, as jumpToNativeApp calls, or as navigations carrying the DDHJiaoBao marker,
 * which shouldOverrideUrlLoading hands to setUrl. Most commands are passed to the registered
 * IGlWebViewCallback, while dialing, mini-program launch, map navigation and payment are handled
 * here. Native code answers the page by loading javascript: URLs such as onMessageFromPayBack and
 * onMessageFromLoginBack. Payments either fetch an order through AccountManager or take JSON from
 * the page, then run the Alipay task on a worker thread that reports back through mHandler, or
 * send a WeChat PayReq. setActivity must be called before any payment starts, and setupUrl sets
 * mLoadUrl, whose host decides which links stay inside this view.
 */
package com.branefen.aicar.ui.views.web;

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
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.c.pay.AlipayOrderBuilder;
import com.branefen.aicar.c.pay.PayResult;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.aicar.util.CoordinateConverter;
import com.branefen.aicar.util.ShopRedirector;
import com.branefen.aicar.ui.fragment.main.ServerNewFragment;
import com.branefen.aicar.ui.fragment.main.ShopNewFragment;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the Host given to WebJavaScriptinterface, the click listener for the return
 * button, and the receiver of both repay-order results from AccountManager, so page, UI and
 * network events all meet in this object.
 */
public class GlWebView extends RelativeLayout  implements WebJavaScriptinterface.Host, View.OnClickListener, GetOrderRepayAlipayCallBack, GetOrderRepayWeixinCallBack{

    private static final String TAG = GlWebView.class.getSimpleName();

    /**
     * Context passed to the constructor, used to start the dial and view intents.
     */
    private Context mContext;
    private WebView mWebView;
    //加载进度条
    private ProgressBar mPbWebLoad;

    //没有网络展示view
   private RelativeLayout mLayoutNoNetwork;
   private WebJavaScriptinterface webJavaScriptinterface;
   /**
    * True while the page is assumed to be able to handle its own back action through JavaScript.
    * It is cleared by an outage, a load error or an error-like title, and set again when the
    * no-network panel reloads successfully; jsBack decides on it.
    */
   private boolean loadFlag=true;
   /**
    * Set only through setActivity. It is cast to LifecycleOwner for the order requests and used to
    * build PayTask, so it must be set before a payment begins.
    */
   private  Activity  activity;
   /**
    * Created in initView on the constructing thread's Looper; the Alipay worker thread posts its
    * result here so that toasts and the page callback run on that thread.
    */
   private Handler  mHandler;
   /**
    * Message codes that mHandler's handleMessage switches on.
    */
   private static final int SDK_PAY_FLAG = 1;
   private static final int SDK_CHECK_FLAG = 2;
   private IWXAPI  iwxapi;//微信api
   /**
    * Most recent order to pay. Each server reply or gotoPay call replaces it, and pay or
    * sendPayReq reads it.
    */
   private ShopAlipayEntity  aliPayEntity;
   private WeiXinPayItemEntity  wxPayEntity;
   private ImageView mIvLoadingCover;

   /**
    * The only listener for commands that the host screen performs for the page. Every forwarding
    * helper checks it for null, so commands that arrive while no listener is registered are
    * dropped.
    */
   private IGlWebViewCallback mEventCallback;
    /**
     * URL last passed to setupUrl. Its host decides which links load inside this view and which
     * origins are granted geolocation.
     */
    private String  mLoadUrl;
    private boolean setupUrl=false;

    /**
     * Actions the host screen carries out for the page: switching tabs, file choosers, login,
     * bottom-bar visibility, product detail, opening URLs, device binding and refreshing.
     */
    public interface IGlWebViewCallback {

        void cmdSwitchMainTabIndex(String tag);
        void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback);

        void OnOpenFileChooser(ValueCallback<Uri> filePathCallback);

        void onCmdGotoLogin();

		void OnCmdHideBottomBar(boolean isHide);
		void cmdOpenProductDetail(String shopProductId);
        void onOpenUrl(String url, int needNavigator);
        void onGotoBindDevicePath(int type);
		void cmdRefreshWeb();
    }


	/**
	 * All three constructors end in initView, so the layout, handler and settings exist however
	 * the view is created.
	 */
	public GlWebView(Context context) {
		super(context);
		initView(context);
	}

	public GlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

    /**
     * The order of steps matters here. The layout must be inflated before the findViewById
     * lookups, and the WebView must be found before setWebViewParams configures it.
     */
    public void initView(Context context) {

        mContext = context;
        mHandler=new Handler(){
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // PayResult parses the raw string returned by PayTask.pay, and only its
                        // status code is read.
                        PayResult payResult = new PayResult((String) msg.obj);
                        payResult.getResult();
                        String  resultStatus = payResult.getResultStatus();
                        // Status "9000" tells the page code 0. Status "8000" only shows a pending
                        // toast and tells the page nothing. Any other status tells the page code
                        // 1.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showToast("支付成功");
                            paySuccessLoadUrl(0);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        }else {
                            showToast("支付失败!");
                            paySuccessLoadUrl(1);
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG:
                        showToast("检查结果为：" + msg.obj);
                        break;
                    default:
                        break;
                }
            };
        };
        // Built before inflation; setWebViewParams later registers it with the WebView under the
        // name "myjs".
        webJavaScriptinterface=new WebJavaScriptinterface(this);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Provides every child view looked up below, including the return button and the
            // no-network panel.
            inflater.inflate(R.layout.view_layout_gl_web, this);
        }
        initWxApi();
        mIvLoadingCover = (ImageView) findViewById(R.id.iv_web_loading_cover);
        // The cover starts hidden. setupUrl's delayed load and onPageStarted show it;
        // onPageFinished, onReceivedError or a shop redirect hide it.
        switchLoadingCover(false);
        mWebView = (WebView) findViewById(R.id.web_view);
        mPbWebLoad = (ProgressBar) findViewById(R.id.pb_web_loading);
        mLayoutNoNetwork=(RelativeLayout) findViewById(R.id.no_net_rel);
        findViewById(R.id.ll_return_view).setOnClickListener(this);
        // A tap on the panel retries. If still offline, the panel stays up, loadFlag is cleared
        // and isNetWorkDisconnected shows its toast. If online, the panel is hidden and mLoadUrl
        // is loaded from the start.
        mLayoutNoNetwork.setOnClickListener(view -> {
            if(isNetWorkDisconnected()) {
                mLayoutNoNetwork.setVisibility(VISIBLE);
                mWebView.setVisibility(GONE);
                loadFlag=false;
            }  else {
                mLayoutNoNetwork.setVisibility(GONE);
                mWebView.setVisibility(VISIBLE);
                mWebView.loadUrl(mLoadUrl);
                loadFlag=true;
            }
        });

        setWebViewParams();
    }

    private void switchLoadingCover(boolean isShow) {
        mIvLoadingCover.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void registerEventCallback(IGlWebViewCallback cb) {
		mEventCallback = cb;
	}

	/**
	 * Sets the listener to null, so any page command arriving afterwards is ignored.
	 */
	public void unregisterEventCallback(IGlWebViewCallback cb) {
		mEventCallback = null;
	}

    /**
     * Needed before payment: the order requests cast this to LifecycleOwner, and PayTask is built
     * from it.
     */
    public void setActivity(Activity activity){
        this.activity=activity;
    }

	public void refreshPage() {
		mWebView.reload();
	}

	public void setupUrl(String url) {
        LogUtils.d(TAG,"setupUrl,url="+url);
		mLoadUrl = url;
		// Shop URLs go to ShopRedirector and are not loaded here. mLoadUrl has already changed at
		// this point, so later host checks compare against the shop URL.
		if (ShopRedirector.redirectIfShopUrl(getContext(), mLoadUrl)) {
		    switchLoadingCover(false);
			return;
		}

        // The load runs 100 ms later on a Handler created on the calling thread. History and cache
        // are cleared first, so Back cannot return to the previous site and the page is fetched
        // fresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG,"loadUrl,url="+mLoadUrl);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                switchLoadingCover(true);
                mWebView.loadUrl(mLoadUrl);
            }
        },100);

    }

	/**
	 * Returns true when the WebView handled the back press by going back one entry. It returns
	 * false when there is no history, so the caller can handle the press itself.
	 */
	public boolean onBackup() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

    /**
     * 支付结果回调h5
     *
     * @param code 0支付成功 1支付失败
     */
    public void paySuccessLoadUrl(int code) {
        // Code 0 gives javascript:onMessageFromPayBack(0), which calls that page function without
        // navigating away.
        String url = "javascript:onMessageFromPayBack(" + code + ")";
        LogUtils.d(TAG,"paySuccessLoadUrl,url=\n"+url);
        mWebView.loadUrl(url);
    }

    /**
     * 通知h5刷新
     */
    public void reloadSceneH5() {
        // Produces javascript:onMessageFromApp(3), which asks the page to refresh itself.
        String url = "javascript:" + "onMessageFromApp" + "(" + 3 + ")";
        LogUtils.d(TAG,"reloadSceneH5,url=\n"+url);
        mWebView.loadUrl(url);
    }

	/**
	 * Destroys the WebView. Call this when the host goes away; after it, other methods here would
	 * act on a destroyed WebView.
	 */
	public void onViewDestroy() {
		mWebView.destroy();
	}

    /**
     * Builds a call to onMessageFromLoginBack with quoted string arguments. When logged in,
     * account id abc with session xyz gives javascript:onMessageFromLoginBack('0','abc','xyz');
     * when logged out it gives javascript:onMessageFromLoginBack('1').
     */
    public void updateLoginState(boolean loginFlag) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("javascript:");
        stringBuilder.append("onMessageFromLoginBack");
        stringBuilder.append("(");
        if (loginFlag) {
            String userIdentity = AccountManager.getInstance().getAccountId();
            String sessionId = LoginManager.getInstance().getSessionId();

            // In this message 0 means logged in and 1 means logged out.
            int loginStatus = 0;
            stringBuilder.append("'").append(loginStatus).append("'");
            stringBuilder.append(",");

            stringBuilder.append("'").append(userIdentity).append("'");
            stringBuilder.append(",");

            stringBuilder.append("'").append(sessionId).append("'");
        } else {
            int loginStatus = 1;
            stringBuilder.append("'").append(loginStatus).append("'");
        }
        stringBuilder.append(")");
        String url = stringBuilder.toString();
        LogUtils.d(TAG,"loginStateUpdate,isLogin="+loginFlag);
        mWebView.loadUrl(url);
    }


	@SuppressLint("SetJavaScriptEnabled")
    private void setWebViewParams() {
		WebSettings settings = mWebView.getSettings();
		// 支持js
        settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);
		// With LOAD_NO_CACHE every load goes to the network, which fits with setupUrl clearing the
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The SDK check further down replaces this layout algorithm: SINGLE_COLUMN on KitKat and
		// newer, NORMAL below that.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Both upper branches pick a hardware layer, so KitKat and newer get hardware and older
		// versions get software.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
        //字体大小
        settings.setTextZoom(100);
        //开启数据库存储
        settings.setDatabaseEnabled(true);
        //开启应用缓存
        settings.setAppCacheEnabled(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //不支持多窗口
        settings.setSupportMultipleWindows(false);
        //支持网络图片
        settings.setBlockNetworkImage(false);
        //设置允许访问文件数据
        settings.setAllowFileAccess(true);
        //js可以打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }else{
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        //设置view是否自适应屏幕 缩放
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        //设置开启DOM存储
        settings.setDomStorageEnabled(true);
        //设置WebView获取初始焦点
        settings.setNeedInitialFocus(true);
        //设置默认编码格式
        settings.setDefaultTextEncodingName("utf-8");
        //设置默认的字号
        settings.setDefaultFontSize(16);
        //设置最小的字号
        settings.setMinimumFontSize(12);
        //定位
        settings.setGeolocationEnabled(true);
        //设置缓存路径

        String dir = AppUtils.getCacheDirPath(getContext());
        LogUtils.d(TAG,"dir:"+dir+"   appcache:"+dir);
        settings.setAppCachePath(dir);

        // Makes webJavaScriptinterface visible to page scripts as window.myjs for pages loaded
        // after this call.
        mWebView.addJavascriptInterface(webJavaScriptinterface, "myjs");

		// The clients are installed last, after all the settings.
		setWebViewClient();
		setWebChromeClient();
	}


    private void initWxApi() {
        // Registering the app id lets later PayReq and launch requests through this API go to
        // WeChat. A false result only skips the log line.
        iwxapi = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID, false);
        if (iwxapi.registerApp(CommonConst.weixinAppID)) {
            LogUtils.e(TAG,"-----------注册重构-------------");
        }
    }


    /**
     * 解析商城H5返回的地址，按 home / pay / call 分别处理
     * @param url 含有 "DDHJiaoBao####" 标记的地址
     */

    private void setUrl(String url) {
        // Keeps the text after the first DDHJiaoBao#### marker and splits it on ####: the first
        // part names the action and the second holds its parameters. For example,
        // ...DDHJiaoBao####pay####orderId=7&payMethod=alipay&session=s calls payType with
        // "orderId=7&payMethod=alipay&session=s". A URL that lacks these parts throws
        // ArrayIndexOutOfBoundsException here.
        url=url.split("DDHJiaoBao####")[1];
        String[] parameters=url.split("####");
        // The home action does nothing.
        if("home".equals(parameters[0])){

        }else if("pay".equals(parameters[0])){
            payType(parameters[1]);
        }else if("call".equals(parameters[0])){
            callMobile(parameters[1]);
        }
    }

    /*
    拨打对应电话号码
     */
    private void callMobile(String parameters){
        // Expects "key=number" and dials the text after the first '='; for example "mobile=12345"
        // opens the dialer with tel:12345. ACTION_DIAL only fills in the number, and the user
        // still places the call.
        String phone=parameters.split("=")[1];
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        // NEW_TASK allows the start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /*
    进入选择支付方式
     */
    private void payType(String parameters){
        // Parses pairs separated by '&'. A pair without exactly one '=' is skipped, and a repeated
        // key keeps its last value.
        if(TextUtils.isEmpty(parameters)){
            return;
        }
        Map<String,String> map=new HashMap<>();
        String[] s=parameters.split("&");
        for(String s1:s){
            if(s1!=null&&!"".equals(s1)){
                String[] s2=s1.split("=");
                if(s2.length==2) {
                    map.put(s2[0], s2[1]);
                }
            }
        }
        String session=LoginManager.getInstance().getSessionId();
        String sessionurl=map.get("session");
        // The payment goes on only when the page's session equals the current LoginManager
        // session. A missing or different session stops here with no message.
        if(TextUtils.isEmpty(sessionurl)||!session.equals(sessionurl)){
            return;
        }
        String payMethod=map.get("payMethod");
        String orderId=map.get("orderId");
        // Any other payMethod value does nothing.
        if("alipay".equals(payMethod)){
            requestAlipay(orderId);
        }else if("wxpay".equals(payMethod)){
            requestWechat(orderId);
        }
    }

    /*
    请求微信支付实体
     */
    private void requestWechat(String orderId) {
        // The result comes back to onGetOrderRepayWeixinSuccess or onGetOrderRepayWeixinFailure on
        // this object. activity must already be set, and must be a LifecycleOwner, for the cast to
        // succeed.
        AccountManager.getInstance().getServiceorderRepayForWeixin(orderId,"wxpay",this, (LifecycleOwner)activity);
    }
    /*
   请求支付宝支付实体
    */
    private void requestAlipay(String orderId) {
        AccountManager.getInstance().getServiceorderRepayForAlipay(orderId,"alipay",this, (LifecycleOwner)activity);
    }

    /**
     * 拉起支付
     * @param type  支付方式  alipay 支付宝  wxpay 微信
     * @param json  服务端返回的json数据
     */

    public void gotoPay(String type, String json) {
        LogUtils.i(TAG, "gotoPay,支付数据： type:" + type + ",result=\n" + json);
        // Alipay JSON is wrapped in a new ShopAlipayEntity and paid at once. WeChat JSON becomes
        // wxPayEntity and is sent only when WeChat is installed. Malformed JSON is printed and
        // ignored. An empty string parses to null, which pay or sendPayReq then reports with the
        // empty-order toast.
        if("alipay".equals(type)) {
            try {
                ShopAlipayEntityItem s= new Gson().fromJson(json, ShopAlipayEntityItem.class);
                aliPayEntity = new ShopAlipayEntity();
                aliPayEntity.setResults(s);
                pay();
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }else if("wxpay".equals(type)){
            if (iwxapi.isWXAppInstalled()) {
                try {
                    wxPayEntity = new Gson().fromJson(json, WeiXinPayItemEntity.class);
                    sendPayReq();
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }else {
                showToast("未安装微信！");
            }
        }
    }


    /**
     * Native扩展接口 h5调用APP
     * type             操作
     * 0                登录
     * 1                reloadView为"equity"时刷新页面, 否则按path跳转绑定页面: "bindCarDevice"车辆设备, "bindHomeDevice"家庭设备
     * 2                show=0隐藏底部栏, 否则显示
     * 3                拉起小程序, id:小程序的id, path:小程序端页面
     * 4                携带ShopProductId时跳转到原生商品详情, 否则打开url
     * 5                切换底部导航栏 tabbarIndex
     * 6                拨打电话 mobile：手机号码
     * 7                homePage为"equity"标记权益tab需刷新, homePage为"shop"标记商城tab需刷新
     * 8                根据地址及经纬度选择地图导航
     * @param data  h5传入的json数据
     */
    @JavascriptInterface
    public void doH5ToAppResult(String data) {
        // Parses the JSON into ShopH5CallBackItem and dispatches on its type following the table
        // above; unknown types do nothing. Any exception, whether from bad JSON or from a handler,
        // is printed and swallowed, so the call never fails back to the page.
        LogUtils.i(TAG,"doAppResult,H5 to Native action: = "+data);
        try {
            ShopH5CallBackItem shopH5CallBackItem=new Gson().fromJson(data, ShopH5CallBackItem.class);
            if(shopH5CallBackItem==null){
                return ;
            }
            if(shopH5CallBackItem.getType()==0){
                cmdGotoLogin();
            }else if(shopH5CallBackItem.getType()==1){
                // Type 1 with reloadView "equity" (in any case) asks the host to refresh.
                // Otherwise path chooses binding type 0 for car or 1 for home, and other paths are
                // ignored.
                if("equity".equalsIgnoreCase(shopH5CallBackItem.getReloadView())){
                    cmdRefreshWeb();
                }else {
                    String hmsService=shopH5CallBackItem.getPath();
                    if("bindCarDevice".equalsIgnoreCase(hmsService)) {
                        GotoBindDevicePath(0);
                    }else if("bindHomeDevice".equalsIgnoreCase(hmsService)){
                        GotoBindDevicePath(1);
                    }
                }
            }else if(shopH5CallBackItem.getType()==2){
                // show == 0 hides the bar, and any other value shows it.
                cmdHideBottomBar(shopH5CallBackItem.getShow() == 0);
            }else if(shopH5CallBackItem.getType()==3){
                gotoMiniApp(shopH5CallBackItem.getMiniApp());
            }else if(shopH5CallBackItem.getType()==4){
                String productId=shopH5CallBackItem.getShopProductId();
                if(!TextUtils.isEmpty(productId)){
                    cmdOpenProductDetail(productId);
                }else {
                    String url =shopH5CallBackItem.getUrl();
                    int needNavigator=shopH5CallBackItem.getNeedNavigator();
                    cmdOpenUrl(url,needNavigator);
                }
            }else if(shopH5CallBackItem.getType()==5){
                String tabbarIndex=shopH5CallBackItem.getTabbarIndex();
                if(!TextUtils.isEmpty(tabbarIndex)){
                    cmdSwitchMainTabIndex(tabbarIndex);
                }
            }else if(shopH5CallBackItem.getType()==6){
                String phone=shopH5CallBackItem.getMobile();
                if(!TextUtils.isEmpty(phone)){
                    gotoPhoneCall(phone);
                }
            }else if(shopH5CallBackItem.getType()==7){
                String page=shopH5CallBackItem.getHomePage();
                if("equity".equalsIgnoreCase(page)){
                    // Only static flags on the fragment classes are set here; nothing is refreshed
                    // at this point.
                    ServerNewFragment.needUpdate = true;
                }else if("shop".equalsIgnoreCase(page)){
                    ShopNewFragment.needUpdate = true;
                }
            }else if(shopH5CallBackItem.getType()==8){
                String endName=shopH5CallBackItem.getAddress();
                double endLat=shopH5CallBackItem.getLatitude();
                // The page coordinates are converted with gcj02ToBd09, which takes longitude first
                // and returns [longitude, latitude]. The start point is LocationHelper's stored
                // position.
                double[] endLatlong=CoordinateConverter.gcj02ToBd09(shopH5CallBackItem.getLongitude(),endLat);
                double endLon=endLatlong[0];
                endLat=endLatlong[1];
                MapNavigator.showMapChooser(getContext(), LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude, "我的位置", endLat, endLon, endName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * This helper and the similar ones below pass the command on only when a listener is
     * registered; otherwise the command is dropped.
     */
    private void cmdRefreshWeb() {
		if(mEventCallback != null) {
			mEventCallback.cmdRefreshWeb();
		}
    }

    private void cmdSwitchMainTabIndex(String tabbarIndex) {
        if(mEventCallback != null) {
            mEventCallback.cmdSwitchMainTabIndex(tabbarIndex);
        }
    }

    /**
     * Follows the same dial flow as callMobile, but takes the bare number.
     */
    private void gotoPhoneCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void cmdOpenProductDetail(String productId) {
        if(mEventCallback != null){
            mEventCallback.cmdOpenProductDetail(productId);
        }
    }


    private void cmdGotoLogin() {
        if(mEventCallback != null){
            mEventCallback.onCmdGotoLogin();
        }
    }

    private void cmdHideBottomBar(boolean hide) {
        if(mEventCallback != null) {
            mEventCallback.OnCmdHideBottomBar(hide);
        }
    }

    private void cmdOpenUrl(String url, int needNavigator) {
        if(mEventCallback != null) {
            mEventCallback.onOpenUrl(url, needNavigator);
        }
    }

    /**
     * 0 stands for a car device and 1 for a home device, as chosen in doH5ToAppResult.
     */
    private void GotoBindDevicePath(int hmsService) {
        if(mEventCallback != null) {
            mEventCallback.onGotoBindDevicePath(hmsService);
        }
    }

    /**
     * 跳转小程序对应地址
     *
     */

    private void gotoMiniApp(MiniAppItem miniAppItem) {
        // A null item stops here, and with no network a short toast is shown, both before WeChat
        // is contacted. A fresh API instance sends the launch request; id becomes userName, and
        // path is set only when it is not empty.
        if(miniAppItem==null){
            return;
        }
        String id=miniAppItem.getId();
        String  path=miniAppItem.getPath();
        boolean netflag= NetworkUtils.isNetworkAvailable();
        if(netflag){
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = id;
            if(!TextUtils.isEmpty(path)) {
                req.path = path;
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /*
        微信分享
    */
    private void share(String appid, String secert, String userId, String miniAppPath) {

    }


    private void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "shouldOverrideUrlLoading 111,url = "+ url);
                if(isNetWorkDisconnected()) {
                    mLayoutNoNetwork.setVisibility(VISIBLE);
                    mWebView.setVisibility(GONE);
                    loadFlag=false;
                }  else {
                    mLayoutNoNetwork.setVisibility(GONE);
                    mWebView.setVisibility(VISIBLE);
                    if(url.startsWith("mailto:") || url.startsWith("geo:")||url.startsWith("tel:") ) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    }else {
                        LogUtils.i(TAG, "shouldOverrideUrlLoading 222 ,url = "+ url);
                        // Any URL containing DDHJiaoBao goes to setUrl, even when the #### part is
                        // missing.
                        if(!url.contains("DDHJiaoBao")) {
                            if(TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mLoadUrl).getHost())) {
                                view.loadUrl(url);
                            }else {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }else {
                            setUrl(url);
                        }
                    }
                }
                return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
                LogUtils.d(TAG, "onPageStarted,url = "+ url);
				{
                    switchLoadingCover(true);
					mPbWebLoad.setVisibility(View.VISIBLE);
					mPbWebLoad.setProgress(0);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the cover whether or not the page loaded without error.
				switchLoadingCover(false);
				setupUrl=false;
                LogUtils.d(TAG, "onPageFinished,url = "+ url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d(TAG, "onReceivedError,failingUrl = "+ failingUrl);
                switchLoadingCover(false);
				loadFlag=false;
			}

		});
	}

	private void setWebChromeClient() {
		mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtils.e(TAG,"OpenFile3");
                OnShowFileChooser(filePathCallback);
                return true;
            }

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				LogUtils.e(TAG,"OpenFile3");
				OnOpenFileChooser(uploadMsg);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // 只允许本页面来源使用定位，不保留授权
                callback.invoke(origin, TextUtils.equals(Uri.parse(origin).getHost(), Uri.parse(mLoadUrl).getHost()), false);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					mPbWebLoad.setVisibility(View.GONE);
				} else {
					mPbWebLoad.setProgress(progress);
				}
			}

            @Override
            public boolean onJsAlert(WebView view, String url, String message, com.tencent.smtt.export.external.interfaces.JsResult result) {
                LogUtils.e(TAG, "onJsAlert" +
                        " ,AlertDialog" +
                        " message=" + message +
                        ",jsResult=" + result);

                if ("定位失败".equalsIgnoreCase(message)) {
                    result.confirm();
                    return true;
                } else {
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                    localBuilder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, (dialog, which)
                                    ->
                                    confirm(result, dialog, which))
                            .setCancelable(false)
                            .create()
                            .show();

                    return true;
                }
            }

            // Confirming the JsResult releases the alert() call that is waiting in the page.
            private static void confirm(com.tencent.smtt.export.external.interfaces.JsResult result, DialogInterface dialog, int which) {
                result.confirm();
            }

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
                if(!TextUtils.isEmpty(title)&&!title.contains("html")&&!title.contains("/")
                        &&!title.contains("?")){

                }
				if(isHttpError(title)){
					loadFlag = false;
				}
			}
		});
	}

	/**
	 * 根据webview的title判断页面是否加载出错
	 */
	private boolean isHttpError(String title) {
		if (TextUtils.isEmpty(title)) {
			return true;
		}
		if ("找不到网页".equals(title)) {
			return true;
		}
		return title.indexOf("40") >= 0 || title.indexOf("50") >= 0;
	}


    private void OnShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        if(mEventCallback != null) {
            mEventCallback.OnShowFileChooser(filePathCallback);
        }
    }

     private void OnOpenFileChooser(ValueCallback<Uri> uploadMsg) {
        if(mEventCallback != null) {
            mEventCallback.OnOpenFileChooser(uploadMsg);
        }
     }

     @Override
     public void onClick(View view) {

         if (view.getId() == R.id.ll_return_view) {
             jsBack();
         }
     }

    /**
     * While loadFlag holds, back is handed to the page's GLSX.AppCallJs.back(). After an error or
     * outage it steps back in WebView history, and it does nothing when there is no history.
     */
    public void  jsBack(){
    	if(loadFlag) {
            this.mWebView.loadUrl("javascript:GLSX.AppCallJs.back()");
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }
    @JavascriptInterface
    public void jumpToNativeApp(int type,String data){
        jumpToActivity(type,data);
    }

    /**
     * @param type 0--跳转登录页
     */
    public void jumpToActivity(int type, String data) {
        if (type == 0) {
            cmdGotoLogin();
        }
    }

    @Override
    public void onGetOrderRepayAlipaySuccess(ShopAlipayEntity shopAlipayEntity) {
		this.aliPayEntity = shopAlipayEntity;
		pay();
    }

    /**
     * call Alipay sdk pay. 调用SDK支付
     *
     */
    public void pay() {
        if(aliPayEntity==null){
            showToast("订单为空!");
            return;
        }
        ShopAlipayEntityItem entity=aliPayEntity.getResults();
        if(entity==null){
            showToast("订单为空!");
            return;
        }

        String orderInfo = AlipayOrderBuilder.getInstance().buildOrderString(entity);
        String sign = entity.getSign();
        try {
            // Encoding keeps characters such as + and = in the signature from clashing with the &
            // and = separators. UTF-8 is always supported, so the catch does not run in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = () -> {
            // 特别注意：必须在子线程中调用
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(payInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    @Override
    public void onGetOrderRepayAlipayFailure(int i, String s) {
        showToast(s);
    }

    @Override
    public void onGetOrderRepayWeixinSuccess(WeiXinPayEntity weiXinPayEntity) {
        this.wxPayEntity = weiXinPayEntity.getResults();
        sendPayReq();
    }

    /**
     * call WeiXin pay. 调用微信支付
     */
    private void sendPayReq() {

        //订单为空时提示
        if(wxPayEntity==null){
            showToast("订单为空!");
            return;
        }
        PayReq req = new PayReq();
        req.appId = wxPayEntity.getAppid();
        req.partnerId = wxPayEntity.getPartnerid();
        req.prepayId = wxPayEntity.getPrepayid();
        req.nonceStr = wxPayEntity.getNoncestr();
        req.timeStamp = String.valueOf(wxPayEntity.getTimestamp());
        req.packageValue = wxPayEntity.getPackageStr();
        req.sign = wxPayEntity.getSign();
        // Copies the server's signed fields unchanged, with the timestamp turned into text, and
        // sends them through the registered iwxapi.
        iwxapi.sendReq(req);
    }

    @Override
    public void onGetOrderRepayWeixinFailure(int i, String s) {
        showToast(s);
    }

    public void showToast(String msg){
        ToastHelper.showLongText(getContext(), msg);
    }

    /**
     * Returns true when offline and always shows the long network toast in that case, so every
     * caller that hits an outage also shows it.
     */
    public boolean isNetWorkDisconnected() {
        boolean isConnect= NetworkUtils.isNetworkAvailable();
        if(isConnect){
            return false;
        }
        showToast("网络异常,请检查网络连接!");
        return true;

    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Fixed to RSA and appended after the sign field in pay.
        return "sign_type=\"RSA\"";
    }
}
