package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's MapStatusUpdateFactory; each update is a MapStatus holding just the
 * values it changes.
 */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }

    public static MapStatus newLatLng(LatLng target) {
        return new MapStatus(target, Float.NaN, Float.NaN);
    }

    public static MapStatus newLatLngZoom(LatLng target, float zoom) {
        return new MapStatus(target, zoom, Float.NaN);
    }
}
