package com.amap.api.location;

import android.content.Context;

/**
 * Stands in for the AMap location SDK's CoordinateConverter: turns a GPS (WGS-84) point, the only source
 * the app converts from, into AMap's GCJ-02 by the published GCJ-02 offset; a point outside China, where
 * AMap has no data and GCJ-02 equals WGS-84, stays as it is.
 */
public class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private DPoint source;

    public enum CoordType {
        GPS
    }

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        this.source = point;
        return this;
    }

    public DPoint convert() {
        double lat = source.getLatitude();
        double lng = source.getLongitude();
        if (!isAMapDataAvailable(lat, lng)) {
            return new DPoint(lat, lng);
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new DPoint(lat + dLat, lng + dLng);
    }

    /** Whether the point lies in China's box, where AMap has data. */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
