package com.amap.api.location;

/**
 * Stands in for the AMap location SDK's listener: AMapLocationClient hands each fix to onLocationChanged.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
