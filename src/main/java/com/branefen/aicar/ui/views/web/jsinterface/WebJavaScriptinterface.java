package com.branefen.aicar.ui.views.web.jsinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The "myjs" bridge of the app's web views: what the H5 pages ask of the app (open a native page,
 * pay an order, dial a number, an H5 action), handed on to the web view that holds the page.
 */
public class WebJavaScriptinterface {

    /** The web view side of the bridge. */
    public interface Host {
        void jumpToNativeApp(int type, String data);

        void gotoPay(String type, String data);

        Context getContext();

        /** An H5 action (login, refresh, bind, navigate...); only the shop's view handles them. */
        default void doH5ToAppResult(String data) {
        }
    }

    private final Host host;

    public WebJavaScriptinterface(Host host) {
        this.host = host;
    }

    @JavascriptInterface
    public void jumpToNativeApp(int type, String data) {
        host.jumpToNativeApp(type, data);
    }

    @JavascriptInterface
    public void jumpToNativeApp(int type) {
        host.jumpToNativeApp(type, "");
    }

    /** type "alipay" or "wxpay", data the order the server made. */
    @JavascriptInterface
    public void payWebOrder(String type, String data) {
        host.gotoPay(type, data);
    }

    @JavascriptInterface
    public void jumpNativeApp(String data) {
        host.doH5ToAppResult(data);
    }

    @JavascriptInterface
    public void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.getContext().startActivity(intent);
    }
}
