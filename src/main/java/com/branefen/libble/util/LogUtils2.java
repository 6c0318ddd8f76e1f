package com.branefen.libble.util;

import android.util.Log;

/** The car-key library's debug log (written when BleConfig.debugEnabled is on). */
public class LogUtils2 {

    public static void log(String msg) {
        Log.d("CarKey", msg);
    }
}
