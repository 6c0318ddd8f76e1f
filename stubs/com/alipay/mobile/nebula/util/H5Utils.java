package com.alipay.mobile.nebula.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the mPaaS Nebula H5Utils: runOnMain runs the task at once on the main thread, or posts it
 * there from any other thread.
 */
public final class H5Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private H5Utils() {
    }

    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
