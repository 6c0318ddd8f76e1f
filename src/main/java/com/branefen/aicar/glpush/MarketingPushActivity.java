/*
 * Full-screen X5 WebView with JavaScript on that loads the "url" intent extra; the plain
 * WebViewClient keeps link navigation inside this view.
 */
package com.branefen.aicar.glpush;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 营销推送与广告跳转的 H5 页面：加载 intent 中的 url
 */
public class MarketingPushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
