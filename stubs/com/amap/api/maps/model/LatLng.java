package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's LatLng: a GCJ-02 latitude and longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
