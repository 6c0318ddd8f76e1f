package com.mpaas.mas.adapter.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stands in for the mPaaS analytics (MAS) page tracker: page shows and hides go to the Android log.
 */
public final class MPTracker {
    private static final String TAG = "MPTracker";

    private MPTracker() {
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
