package com.amap.api.services.core;

import android.content.Context;

/**
 * Stands in for the AMap search SDK's ServiceSettings, where the app reports that the user saw and agreed to
 * the privacy terms. The search stand-in sends nothing anywhere, so there is nothing to hold back.
 */
public class ServiceSettings {
    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
    }
}
