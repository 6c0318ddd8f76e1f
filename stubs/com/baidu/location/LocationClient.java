package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu location SDK's client. There is no positioning here: on start() and restart() it
 * reports, on the main thread, the point that the system property baidu.location gives as
 * "latitude,longitude[,city,district,address]" (BD-09), or a failed fix (code 167) when the property is
 * unset. As with the SDK, setAgreePrivacy(true) must come before a client is built.
 */
public final class LocationClient {
    private static final int TYPE_SERVER_ERROR = 167;
    private static boolean agreePrivacy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("LocationClient.setAgreePrivacy(true) must be called first");
        }
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.post(this::report);
    }

    public void restart() {
        start();
    }

    public void stop() {
        started = false;
    }

    private void report() {
        if (!started) {
            return;
        }
        BDLocation location = read(System.getProperty("baidu.location"));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation read(String setting) {
        if (setting == null || setting.trim().isEmpty()) {
            return new BDLocation(TYPE_SERVER_ERROR, "no location set (baidu.location)", 0, 0, null, null, null);
        }
        String[] f = setting.split(",", 5);
        return new BDLocation(BDLocation.TypeGpsLocation, null, Double.parseDouble(f[0].trim()),
                Double.parseDouble(f[1].trim()), f.length > 2 ? f[2] : null, f.length > 3 ? f[3] : null,
                f.length > 4 ? f[4] : null);
    }
}
