package com.branefen.aicar.ui.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.ActionRouter;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.mine.WebShopH5Fragment;
import com.branefen.libaccount.http.HttpConst;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlWebActivityTest {

    /** An ad's h5 action opens the page under a title bar; a page of the closed shop shows the closed notice. */
    @Test
    public void anH5PageOpensUnderATitleBarAndAShopPageShowsTheShopClosed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.getInstance().openH5Page(host, "http://127.0.0.1:9/page");
        GlWebActivity page = Robolectric.buildActivity(GlWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(page.findViewById(R.id.add_lay).isShown());
        assertEquals("http://127.0.0.1:9/page", ((WebView) page.findViewById(R.id.wb)).getUrl());

        Intent shopPage = new Intent(host, GlWebActivity.class).putExtra("loadurl", HttpConst.IOT_SHOP_SERVER_URL + "/home");
        GlWebActivity shop = Robolectric.buildActivity(GlWebActivity.class, shopPage).setup().get();
        WebView web = shop.findViewById(R.id.wb);
        assertFalse(web.isShown());
        TextView notice = (TextView) ((ViewGroup) ((ViewGroup) web.getParent()).getChildAt(2)).getChildAt(0);
        assertEquals(shop.getString(R.string.main_shop_closed), notice.getText().toString());
    }

    /** A link on the page to the page's own site opens in the page; one to another site goes to the browser, not into the page with its bridge. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Intent h5Page = new Intent(RuntimeEnvironment.getApplication(), GlWebActivity.class).putExtra("loadurl", "http://127.0.0.1:9/page");
        GlWebActivity page = Robolectric.buildActivity(GlWebActivity.class, h5Page).setup().get();
        WebView web = page.findViewById(R.id.wb);
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next");
        assertEquals("http://127.0.0.1:9/next", web.getUrl());

        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertEquals("http://127.0.0.1:9/next", web.getUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }

    /** The shop page's navigation call (type 8) hands the map app the phone's and the shop's points, latitude first, as Baidu's BD-09. */
    @Test
    public void theShopPagesNavigationHandsTheMapAppTheShopsPoint() {
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baiduMap);
        // a user who agreed earlier: the main page locates the phone (the start's position, Baidu's 39.9150,116.4600)
        StartApp.host();
        AiCarApplication.getInstance().initSDK();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shopPage = new Intent(RuntimeEnvironment.getApplication(), GlWebActivity.class).putExtra("loadurl", HttpConst.IOT_SHOP_SERVER_URL + "/home");
        GlWebActivity shop = Robolectric.buildActivity(GlWebActivity.class, shopPage).setup().get();
        // the page's bridge call, with the shop's AMap (GCJ-02) point
        shop.findFragment(WebShopH5Fragment.class).doH5ToAppResult("{\"type\":8,\"address\":\"Shop\",\"latitude\":39.908352,\"longitude\":116.459388}");
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popwin_listview)).performItemClick(null, 0, 0);
        Uri route = shadowOf(shop).getNextStartedActivity().getData();
        String[] origin = route.getQueryParameter("origin").split("latlng:")[1].split(",");
        assertEquals(39.9150, Double.parseDouble(origin[0]), 1e-5);
        assertEquals(116.4600, Double.parseDouble(origin[1]), 1e-5);
        String[] latLng = route.getQueryParameter("destination").split("latlng:")[1].split(",");
        assertEquals(39.914, Double.parseDouble(latLng[0]), 1e-5);
        assertEquals(116.466, Double.parseDouble(latLng[1]), 1e-5);
    }
}
