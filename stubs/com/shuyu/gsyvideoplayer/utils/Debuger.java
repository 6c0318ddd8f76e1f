// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.Debuger (unserved): its log line.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfLog(String message) {
        Log.i("GSYVideoPlayer", message);
    }
}
