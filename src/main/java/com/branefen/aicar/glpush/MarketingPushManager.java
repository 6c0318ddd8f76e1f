/*
 * Singleton that opens push targets. openActivity starts an app activity named by class; openShop,
 * openScene and openTinyApp build an H5 address under the car-life server base and show it in
 * MarketingPushActivity.
 */
package com.branefen.aicar.glpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;

/**
 * 友盟营销推送（离线消息）的跳转：打开应用内页面，或在 MarketingPushActivity 中打开商城、场景、小程序页面
 */
public class MarketingPushManager {
    private static final String TAG = "MarketingPushManager";
    private static MarketingPushManager instance;

    public static synchronized MarketingPushManager getInstance() {
        if (instance == null) {
            instance = new MarketingPushManager();
        }
        return instance;
    }

    /**
     * className must be a fully qualified class name; an unknown one is only logged. param reaches
     * the activity as the "param" extra.
     */
    public void openActivity(Context context, String className, String param) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            Intent intent = new Intent(context, Class.forName(className));
            intent.putExtra("param", param);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtils.i(TAG, "openActivity " + e);
        }
    }

    public void openShop(Context context, String shopName) {
        // Values are appended as given, e.g. shopName "oil" gives the server base followed by
        // "/shop?product=oil".
        openUrl(context, HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/shop?product=" + shopName);
    }

    public void openScene(Context context, String scene) {
        openUrl(context, HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/scene?scene=" + scene);
    }

    public void openTinyApp(Context context, String appId, String param) {
        openUrl(context, HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/tinyapp?appId=" + appId + "&param=" + param);
    }

    /**
     * Each call starts a new activity, which reads this address from the "url" extra and loads it.
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent(context, MarketingPushActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
