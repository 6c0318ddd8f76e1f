package com.branefen.aicar.ui.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.ActionRouter;
import com.branefen.libaccount.http.HttpConst;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
