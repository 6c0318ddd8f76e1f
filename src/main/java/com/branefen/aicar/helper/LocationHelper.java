package com.branefen.aicar.helper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.util.MapNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own position for the maps, the traffic pages and the main page: one AMap location
 * client shared by every listener. The latest good fix is kept in latitude/longitude in Baidu's BD-09, the
 * system their readers hand on (the map apps' route start, the travel publish).
 */
public class LocationHelper implements AMapLocationListener {

    private static final String TAG = "LocationHelper";

    public interface LocationListener {
        void onLocationUpdate(AMapLocation location) throws Exception;
    }

    /** A location source that can be paused and resumed. */
    public interface LocationLifecycle {
        void stop();

        void restart();
    }

    private static final LocationHelper INSTANCE = new LocationHelper();

    public double latitude;
    public double longitude;

    private AMapLocationClient client;
    private AMapLocation lastLocation;
    private final List<LocationListener> listeners = new ArrayList<>();

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    /** City of the latest fix, "" before the first. */
    public static String getCurrentCity() {
        AMapLocation location = INSTANCE.lastLocation;
        return location == null || location.getCity() == null ? "" : location.getCity();
    }

    /** Starts the client (made on first use); the SDK throws until the user agreed to privacy. */
    public void startLocating() {
        try {
            if (client == null) {
                client = new AMapLocationClient(AiCarApplication.getConext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);
                client.setLocationOption(option);
                client.setLocationListener(this);
            }
            client.startLocation();
        } catch (Exception e) {
            LogUtils.e(new Object[]{TAG, "startLocating failed", e});
        }
    }

    public void stop() {
        if (client != null) {
            client.stopLocation();
        }
    }

    public void restart() {
        stop();
        startLocating();
    }

    public void release() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
        listeners.clear();
    }

    /** Adding a listener starts locating if it was stopped. */
    public void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startLocating();
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /** The latest good fix this helper received, or null. */
    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    /** The client's last known fix (kept by the SDK across starts), else the latest received. */
    public AMapLocation getLocation() {
        AMapLocation known = client == null ? null : client.getLastKnownLocation();
        return known != null ? known : lastLocation;
    }

    /** Fixes with an error code are dropped; a listener that throws does not stop the others. */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        lastLocation = location;
        double[] bd09 = MapNavigator.gcj02ToBd09(location.getLongitude(), location.getLatitude());
        latitude = bd09[0];
        longitude = bd09[1];
        for (LocationListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onLocationUpdate(location);
            } catch (Exception e) {
                LogUtils.e(new Object[]{TAG, "listener failed", e});
            }
        }
    }
}
