package com.alipay.mobile.common.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the mPaaS LBS location manager. The mPaaS location service is not here (the app locates
 * through the Baidu and AMap clients), so a location request fails, on the main thread, with
 * NO_LOCATION_SERVICE, and there is no last known location.
 */
public final class LBSLocationManagerProxy {
    public static final int NO_LOCATION_SERVICE = -1;
    private static final LBSLocationManagerProxy INSTANCE = new LBSLocationManagerProxy();

    private LBSLocationManagerProxy() {
    }

    public static LBSLocationManagerProxy getInstance() {
        return INSTANCE;
    }

    public void requestOnceLocation(Context context, LBSLocationListener listener, String bizType, String isH5,
                                    long cacheTime, long overTime, boolean needAddress, boolean needSpeed,
                                    boolean highAccuracy, boolean wifiScan, boolean fromAmapApp) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLocationFailed(NO_LOCATION_SERVICE));
    }

    public void setOnlyAmapLocation(boolean onlyAmapLocation) {
    }

    public LBSLocation getLastKnownLocation(Context context) {
        return null;
    }
}
