/*
 * Static entry point for location features. Each request is forwarded to one backend proxy, which
 * is created lazily by the factory on first use and then shared. The class also wraps adapter
 * listeners into the platform listener type, builds one-shot request parameters and exposes
 * area-level codes for reverse geocoding. Since isNewVersion returns true, the factory picks
 * NewLBSVersionProxy.
 */
package com.mpaas.adapter.lbs;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobile.mpaas.adapter.MPLocation;
import com.alipay.mobile.mpaas.adapter.MPRequestParams;

/**
 * 地图 lbs 适配层
 **/
public class MPLBSAdapter {

    /**
     * Volatile so that the double-checked creation in getProxy publishes a fully built proxy to
     * other threads.
     */
    private static volatile AbsLBSVersionProxy proxy = null;

    /**
     * Logs through the trace logger at info level when its class loads, and falls back to
     * android.util.Log warnings otherwise.
     */
    private static void logWarning(String msg) {
        if(isLoggerAvailable()) {
            LoggerFactory.getTraceLogger().info("MPLBSAdapter", msg);
        } else {
            Log.w("MPLBSAdapter", msg);
        }
    }

    private static boolean isLoggerAvailable() {
        try {
            // Probes by reflection on every call; a missing class is caught and reported as false.
            Class cls = Class.forName("com.alipay.mobile.common.logging.api.LoggerFactory");
            return cls != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;

    }

    public static void doRequestOnceLocation(final Context ctx, final MPLBSAdapterLocationListener listener, MPRequestParams params) {
        getProxy().doRequestOnceLocation(ctx, listener, params);
    }

    public static void doRequestOnceLocationWithGeo(final Context ctx, final MPLBSAdapterLocationListener listener, MPRequestParams params) {
        getProxy().doRequestOnceLocationWithGeo(ctx, listener, params);
    }

    /**
     * Area-level codes for the areaLevel argument of doRequestGeo; they run from 1 to 6, then jump
     * to 10 and 11 for the street levels.
     */
    public static int AREALEVEL_CONTINENT() {
        return 1;
    }

    public static int AREALEVEL_COUNTRY() {
        return 2;
    }

    public static int AREALEVEL_PROVINCE() {
        return 3;
    }

    public static int AREALEVEL_CITY() {
        return 4;
    }

    public static int AREALEVEL_DISTRICT() {
        return 5;
    }

    public static int AREALEVEL_TOWN() {
        return 6;
    }
    public static int AREALEVEL_STREET() {
        return 10;
    }

    public static int AREALEVEL_STREET_WITH_POIS() {
        return 11;
    }


    /**
     * Fixed to true, so LBSVersionProxyFactory returns NewLBSVersionProxy.
     */
    public static boolean isNewVersion() {
        return true;
    }

    public static LBSLocationListener wrap(final MPLBSAdapterLocationListener listener) {
        return new LBSLocationListenerWrapper(listener);
    }

    /**
     * Encodes the H5 flag as "T" or "F" for the platform request call.
     */
    public static String isH5(boolean isH5) {
        return isH5?"T":"F";
    }

    /**
     * Sets only the biz type and accuracy; every other field keeps whatever the builder sets by
     * default.
     */
    public static MPRequestParams createOnceLocationParams(String bizType, boolean isHighAccuracy) {
        return MPRequestParams.newMPRequestParams()
                .bizType(bizType)
                .highAccuracy(isHighAccuracy)
                .build();
    }

    /**
     * Same as above, with the fixed biz type "mp_default_biz_type".
     */
    public static MPRequestParams createOnceLocationParams(boolean isHighAccuracy) {
        return MPRequestParams.newMPRequestParams()
                .bizType("mp_default_biz_type")
                .highAccuracy(isHighAccuracy)
                .build();
    }

    /**
     * Adapts an adapter listener to the platform listener; a null listener is tolerated, and each
     * event is then only logged as a warning.
     */
    public static class LBSLocationListenerWrapper implements LBSLocationListener {
        private final MPLBSAdapterLocationListener listener;

        public LBSLocationListenerWrapper(MPLBSAdapterLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationUpdate(LBSLocation lbsLocation) {
            if(listener == null) {
                logWarning("lbs listener is null");
                return;
            }
            // Converts the platform location into the adapter's type before handing it on.
            MPLocation location = MPLocation.create(lbsLocation);

            listener.onLocationUpdate(location);
        }

        @Override
        public void onLocationFailed(int i) {
            if(listener == null) {
                logWarning("lbs listener is null");
                return;
            }
            listener.onLocationFailed(i);
        }
    }

    public static ReGeocodeResult doRequestGeo(double latitude, double longitude, int areaLevel) {
        // Latitude and longitude are passed to the proxy in this order, unchanged.
        return getProxy().doRequestGeo(latitude, longitude, areaLevel);
    }

    /**
     * get last Known Location
     */
    public static MPLocation getLastKnownLocation(){
        // Goes straight to the platform manager with the application context instead of through
        // the proxy, so it behaves the same whichever backend is chosen.
        return MPLocation.create(LBSLocationManagerProxy.getInstance().getLastKnownLocation(LauncherApplicationAgent.getInstance().getApplicationContext()));
    }

    public static void userCheckIn(double latitude, double longitude, String tag) {
        // With OldILBSVersionProxy this and the other check-in and geocoding calls throw
        // UnsupportedOperationException.
        getProxy().userCheckIn(latitude, longitude, tag);
    }

    public static void userCheckInWithLastKnownLocation(String tag) {
        getProxy().userCheckInWithLastKnownLocation(tag);
    }

    private static AbsLBSVersionProxy getProxy() {
        // Double-checked: the unlocked test skips the lock once the proxy exists, and the second
        // test inside the lock stops two threads that both saw null from building two proxies.
        if(proxy == null) {
            synchronized (MPLBSAdapter.class) {
                if(proxy == null) {
                    proxy = LBSVersionProxyFactory.createILBSVersionProxy();
                }
            }
        }

        return proxy;
    }

    /**
     * set Only Amap Location
     * @param only true（只使用高德定位方式) or false (正常定位)
     */
    public static void setOnlyAmapLocation(boolean only) {
        // With OldILBSVersionProxy this is a no-op, because that backend inherits the empty base
        // method.
        getProxy().onlyAmapLocation(only);
    }
}
