package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stands in for the AMap map SDK's AMapUtils: the great-circle distance in metres between two points.
 */
public final class AMapUtils {
    private static final double EARTH_RADIUS = 6378137.0;

    private AMapUtils() {
    }

    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
