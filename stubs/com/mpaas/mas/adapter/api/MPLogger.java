package com.mpaas.mas.adapter.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stands in for the mPaaS analytics (MAS) logger. The analytics server is not here: events, logins and the
 * launch report go to the Android log, tagged with the user id set last, and there is nothing to upload.
 */
public final class MPLogger {
    private static final String TAG = "MPLogger";
    private static String userId;

    private MPLogger() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void reportUserLogin(String id) {
        Log.i(TAG, "login user=" + id);
    }

    public static void reportLaunchTime(Context context) {
        Log.i(TAG, "launch " + context.getClass().getSimpleName() + " user=" + userId);
    }

    public static void event(String eventId, String bizType, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " biz=" + bizType + " user=" + userId + " " + params);
    }

    public static void uploadAll() {
    }
}
