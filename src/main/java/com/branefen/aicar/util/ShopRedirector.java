package com.branefen.aicar.util;

import android.content.Context;
import android.content.Intent;

import com.branefen.aicar.ui.activity.web.ShopClosedActivity;
import com.branefen.libaccount.http.HttpConst;

/**
 * The shop is closed: pages of the shop server open the closed notice instead.
 */
public class ShopRedirector {

    public static boolean isShopUrl(String url) {
        return url != null && url.startsWith(HttpConst.IOT_SHOP_SERVER_URL);
    }

    /** Opens the closed notice for a shop page and returns true; other pages return false. */
    public static boolean redirectIfShopUrl(Context context, String url) {
        if (!isShopUrl(url)) {
            return false;
        }
        context.startActivity(new Intent(context, ShopClosedActivity.class));
        return true;
    }
}
