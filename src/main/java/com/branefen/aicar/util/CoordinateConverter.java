package com.branefen.aicar.util;

/**
 * Conversion between AMap's GCJ-02 and Baidu's BD-09 coordinates.
 */
public class CoordinateConverter {

    static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** GCJ-02 to BD-09; longitude first in and out: {lon, lat}. */
    public static double[] gcj02ToBd09(double lon, double lat) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
