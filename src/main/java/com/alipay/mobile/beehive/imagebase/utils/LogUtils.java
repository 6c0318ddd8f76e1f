/*
 * Thin static wrappers that pass a tag and a message straight to Android's debug and error logs.
 */
package com.alipay.mobile.beehive.imagebase.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
