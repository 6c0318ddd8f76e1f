package com.alipay.mobile.framework.quinoxless;

import android.content.Context;

/**
 * Stands in for the mPaaS framework's privacy switch: records in the app's preferences whether the user
 * agreed to the privacy policy. No framework services here wait for the agreement, so the agreed
 * "broadcast" only records it.
 */
public final class QuinoxlessPrivacyUtil {
    private static final String PREFS = "quinoxless_privacy";

    private QuinoxlessPrivacyUtil() {
    }

    public static void setUserAgreedState(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("agreed", agreed).apply();
    }

    public static void sendPrivacyAgreedBroadcast(Context context) {
        setUserAgreedState(context, true);
    }
}
