/*
 * Holds process-wide static settings. init stores a context, an app name and an enabled flag,
 * which the getters and the public field return; before init runs they are null or false.
 */
package com.branefen.commonres;

import android.content.Context;

public class CommonResConfig {

    //全局上下文
    private static Context context;

    private static String appName;

    public static boolean enabled;

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        return appName;
    }

    public static void init(Context context, String appName, boolean enabled) {
        CommonResConfig.context = context;
        CommonResConfig.appName = appName;
        CommonResConfig.enabled = enabled;
    }
}
