package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's MyLocationStyle. The placeholder map has no location layer (the phone's
 * position is not drawn), so the style is accepted and not kept.
 */
public class MyLocationStyle {

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }
}
