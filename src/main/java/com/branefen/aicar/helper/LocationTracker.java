/*
 * Connects the shared LocationHelper to one LocationListener supplied at construction. Once
 * permission is granted it registers itself with LocationHelper, and each successful fix updates
 * the stored coordinates and fires onCoordinateChanged. The first successful fix also posts
 * onAddressResolved to the main thread, only once per instance. The started flag keeps
 * registration single, and stopLocationObserve undoes it.
 */
package com.branefen.aicar.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.file.LocationPermissions;

public class LocationTracker implements LocationHelper.LocationListener {

    public interface LocationListener {
        /**
         * 回调实时坐标更新
         *
         * @param lat 坐标赋值
         * @param lng 坐标赋值
         */
        void onCoordinateChanged(double lat, double lng);

        /**
         * 经纬度信息回调
         *
         * @param lat             纬度
         * @param lng             经度
         * @param formattedAddr   地址1
         * @param address         地址2
         */
        void onAddressResolved(double lat, double lng, String formattedAddr, String address);

        /**
         * 更新坐标
         *
         * @param latitude  纬度
         * @param longitude 经度
         */
        void onCoordinateUpdated(double latitude, double longitude);
    }

    private final Context context;
    private final LocationListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean started = false;
    /**
     * Set on the first successful fix and never reset, so onAddressResolved is posted at most once
     * per instance.
     */
    private boolean positionReported = false;

    private double latitude = 0.0;
    private double longitude = 0.0;

    public LocationTracker(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A grant starts observing; a denial is only logged.
     */
    public void requestPermissionAndStart() {
        LocationPermissions.requestLocation(context, this::startLocationObserve,
                LocationTracker::onPermissionDenied);
    }

    private static void onPermissionDenied() {
        LogUtils.d(new Object[]{"LocationTracker", "requestOnEntry location permission denied"});
    }

    /**
     * With permission it registers if needed and replays the last fix through onCoordinateUpdated;
     * without permission it asks again.
     */
    public void refreshLocation() {
        if (LocationPermissions.hasLocationPermission(context)) {
            startLocationObserve();
            if (hasLocation() && listener != null) {
                listener.onCoordinateUpdated(latitude, longitude);
            }
        } else {
            requestPermissionAndStart();
        }
    }

    public boolean hasLocation() {
        // The near-zero test treats the initial (0, 0) as no fix: (0.00005, 0) gives false, (31.2,
        // 121.5) gives true.
        return Math.abs(latitude) > 0.0001 || Math.abs(longitude) > 0.0001;
    }

    public void startLocationObserve() {
        // Prevents this tracker from being added to LocationHelper twice.
        if (started) return;
        try {
            LocationHelper.getInstance().stop();
            LocationHelper.getInstance().addListener(this);
            // Set only after both calls succeed, so a thrown exception leaves it false and a later
            // call tries again.
            started = true;
        } catch (Exception e) {
            LogUtils.e(new Object[]{"LocationTracker", "startLocationObserve failed", e});
        }
    }

    @Override
    public void onLocationUpdate(AMapLocation location) throws Exception {
        // An error code of 0 marks a successful AMap fix; anything else is ignored and the stored
        // coordinates stay unchanged.
        if (location == null || location.getErrorCode() != 0) return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (listener != null) {
            listener.onCoordinateChanged(latitude, longitude);
        }
        if (positionReported) return;
        positionReported = true;
        // Values are copied to locals so the posted task reports this fix even if the fields
        // change before it runs on the main thread.
        double lat = latitude;
        double lng = longitude;
        String formattedAddr = location.getDescription();
        String address = location.getAddress();
        LocationListener captured = listener;
        mainHandler.post(() -> dispatchResolved(captured, lat, lng, formattedAddr, address));
    }

    private static void dispatchResolved(LocationListener listener, double lat, double lng,
                                         String formattedAddr, String address) {
        if (listener != null) {
            listener.onAddressResolved(lat, lng, formattedAddr, address);
        }
    }

    public void stopLocationObserve() {
        if (started) {
            LocationHelper.getInstance().removeListener(this);
            // Cleared so a later start can register again; positionReported is left as it is.
            started = false;
        }
    }
}
