package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stands in for the AMap map SDK's CameraUpdate: a camera move that CameraUpdateFactory makes and AMap
 * applies: a new centre (null keeps it), a zoom (NaN keeps it), a step in or out, or a box to fit.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final float zoomBy;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }
}
