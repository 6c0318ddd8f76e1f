package com.branefen.aicar.ui.views.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branefen.aicar.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BleWebViewTest {

    /** A link to the page's own site opens in the page; one to another site goes to the browser, not into the page with its payment and BLE bridges. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BleWebView page = new BleWebView(host);
        page.setupUrl("http://127.0.0.1:9/page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = page.findViewById(R.id.web_view);
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next");
        assertEquals("http://127.0.0.1:9/next", web.getUrl());

        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertEquals("http://127.0.0.1:9/next", web.getUrl());
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }
}
