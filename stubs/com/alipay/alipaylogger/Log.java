package com.alipay.alipaylogger;

/**
 * Stands in for the mPaaS Alipay logger: writes to the Android log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
