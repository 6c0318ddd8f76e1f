package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stands in for the AMap search SDK's RegeocodeQuery: the point to name (in AMap's GCJ-02, the only kind the
 * app asks with: GeocodeSearch.AMAP) and the radius, in metres, of the places listed with its address.
 */
public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
