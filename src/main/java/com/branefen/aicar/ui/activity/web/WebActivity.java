/*
 * Shows a URL from the intent in a Tencent X5 WebView with a title bar and close controls.
 * onCreate rejects an empty URL, binds the views, and runs configWebView before startLoading. That
 * order matters: the settings, key listener and "myjs" JavaScript bridge must be in place before
 * the first page loads. The back key, the back icon, the exit button and a type-1 message from
 * page script all close the activity. Push start-up runs only after the user has agreed to the
 * terms.
 */
package com.branefen.aicar.ui.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共 WebActivity 页面承载，包含 WebView 相关配置
 */
public class WebActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
    private static final String LOG_TAG = WebActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private String url;
    // url结束加载回调
    private WebViewClient webViewClient = new WebViewClient() {

        // Each navigation is loaded in this same WebView, and returning true stops the SDK from
        // handling it elsewhere.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
        }
    };
    // 用于设置网页加载的进度条
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Progress updates are received but not shown.
        @Override
        public void onProgressChanged(WebView p1, int progress) {

        }
    };
    /**
     * 是否需要缩放
     */
    private boolean needZoom = true;
    /**
     * 是否同意用户协议，同意后注册推送
     */
    private boolean isAgreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarHelper.setStatusBarLightMode(this, false);
        Intent intent = getIntent();
        boolean isProductInstruct = intent.getBooleanExtra("web_product_instruct", false);
        String loadurl = intent.getStringExtra("loadurl");
        String loadtitle = intent.getStringExtra("loadtitle");

        //默认需要
        needZoom = intent.getBooleanExtra("needZoom", true);

        // A null or empty URL finishes the activity at once. The return stops the view binding and
        // loading below from running.
        if (TextUtils.isEmpty(loadurl)) {
            LogUtils.e(new Object[]{"WebActivity", "url is empty!!"});
            finish();
            return;
        }
        this.url = loadurl;

        backButton = findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_common_title_name);
        titleView.setText(loadtitle);

        // When "web_product_instruct" is true, the common title bar is hidden and the page fills
        // the screen.
        if (isProductInstruct) {
            findViewById(R.id.rl_common_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_common_title).setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(R.id.store_agreement_webview);
        findViewById(R.id.store_agreement_exit).setOnClickListener(this);
        // configWebView must run before startLoading so that the cache mode, zoom, file-access
        // settings and JS bridge apply to the first load.
        configWebView();
        initData();
        startLoading();

        // Push start-up runs only when the stored "IS_AGREE" flag is true, and a missing flag
        // counts as not agreed.
        isAgreed = MmkvStore.getBoolean("IS_AGREE", false);
        if (isAgreed) {
            /** Appstart表示应用的推送通道初始化，如果是同意用户使用声明的用户
             * 走这个入口进行初始化sdk */
            PushAgent.getInstance(this).onAppStart();
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon and the exit button close the page the same way, and any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.store_agreement_exit:
                closeActivity();
                break;
            default:
                break;
        }
    }

    private void configWebView() {
        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        //设置使用够执行javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(false);// 缩放按钮
        webSettings.setSavePassword(false);// 保存密码
        // With a network connection, the normal cache rules apply. Offline, cached copies are used
        // even when stale, and the network is tried only when no copy exists.
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        int currentApiVersion = Build.VERSION.SDK_INT;
        // The LOLLIPOP and KITKAT branches both pick hardware layers. Only releases below KITKAT
        // fall back to software rendering.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            //启用硬件加速
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            //开启硬件加速
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
            //关闭硬件加速
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //以下为webview 加载优化
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);// 是否自动加载图片
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        // File URLs may be opened, but their scripts cannot read other file or web origins. These
        // two calls exist only on JELLY_BEAN and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 网页内容的宽度自适应屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            //兼容4.4以下
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);
        webSettings.setGeolocationEnabled(true);
        // The same cache directory serves as the geolocation, database and app-cache path.
        String dir = AppUtils.getCacheDirPath(this);
        LogUtils.d(LOG_TAG, new Object[]{"dir:" + dir + "   " + "appcache:" + dir});
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);

        webView.setOnKeyListener(this);
        // Page scripts reach NativeJsBridge through the global name "myjs", for example
        // myjs.jumpNativeApp(...).
        webView.addJavascriptInterface(new NativeJsBridge(), "myjs");
    }


    /**
     * 开始加载
     */
    private void startLoading() {
        // 设置url加载结束回调
        webView.setWebViewClient(webViewClient);
        // 设置用于加载进度回调
        webView.setWebChromeClient(webChromeClient);
        // 加载打开页面
        webView.loadUrl(url);
    }


    /**
     * Only the ACTION_DOWN of the back key is consumed. It closes the activity instead of going
     * back in page history, so the matching ACTION_UP and all other keys return false and reach
     * the WebView.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeActivity();
                return true;
            }
        }
        return false;
    }


    /**
     * The methods here are called from page JavaScript through the "myjs" name registered in
     * configWebView.
     */
    public class NativeJsBridge {

        @JavascriptInterface
        public void jumpNativeApp(String jsonStringResult) {
            LogUtils.i(new Object[]{LOG_TAG, "H5 调用 jumpNativeApp 通知APP," + "jsonStringResult = " + jsonStringResult + ",time=" + System.currentTimeMillis()});
            JSONObject data;
            try {
                // A payload of {"type":1} finishes the activity. A missing or non-numeric "type"
                // makes optInt return 0, so nothing happens. Malformed JSON only prints a stack
                // trace.
                data = new JSONObject(jsonStringResult);
                int type = data.optInt("type");
                if (type == 1) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All close paths come here, including the back key, the back icon and the exit button.
     */
    public void closeActivity() {
        finish();
    }

    private void initData() {

    }

}
