/*
 * Wrappers over android.util.Log that write every message under the single tag "mcdp".
 */
package com.mpaas.cdp.util;

import android.util.Log;

public class AdLog {
    private static final String TAG = "mcdp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    /**
     * Logs the throwable's stack trace with an empty message.
     */
    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
