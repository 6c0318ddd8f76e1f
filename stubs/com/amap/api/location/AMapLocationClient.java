package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branefen.aicar.util.MapNavigator;

/**
 * Stands in for the AMap location SDK's client, which asks AMap's location server. There is no positioning
 * here: startLocation() reports, once, on the main thread, the phone's position that the system property
 * baidu.location gives ("latitude,longitude[,city,district,address]", BD-09: the Baidu location stand-in's
 * setting, so both SDKs put the phone at one place), converted to AMap's GCJ-02, with the setting's city and
 * address (which also serves as the place's description); a failed fix (error code 12) when it is unset.
 * As with the SDK, updatePrivacyAgree(context, true) must come before a client is built.
 */
public class AMapLocationClient {
    private static final int NO_FIX = 12;
    private static boolean agreePrivacy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocation lastKnown;
    private boolean started;

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("AMapLocationClient.updatePrivacyAgree(context, true) must be called first");
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(this::report);
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The last good fix this client reported (kept across stops and starts), or null. */
    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    private void report() {
        if (!started || listener == null) {
            return;
        }
        AMapLocation location = read(System.getProperty("baidu.location"));
        if (location.getErrorCode() == 0) {
            lastKnown = location;
        }
        listener.onLocationChanged(location);
    }

    private static AMapLocation read(String setting) {
        AMapLocation location = new AMapLocation("lbs");
        if (setting == null || setting.trim().isEmpty()) {
            location.setErrorCode(NO_FIX);
            return location;
        }
        String[] f = setting.split(",", 5);
        double[] gcj02 = MapNavigator.bd09ToGcj02(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()));
        location.setLatitude(gcj02[0]);
        location.setLongitude(gcj02[1]);
        location.setCity(f.length > 2 ? f[2] : null);
        location.setAddress(f.length > 4 ? f[4] : null);
        location.setDescription(location.getAddress());
        return location;
    }
}
