package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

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

    /** Centres the box and picks the zoom at which its larger side spans about 300 dp. */
    public static MapStatus newLatLngBounds(LatLngBounds bounds) {
        LatLng ne = bounds.northeast, sw = bounds.southwest;
        double span = Math.max(ne.longitude - sw.longitude, ne.latitude - sw.latitude);
        float zoom = span <= 0 ? Float.NaN : (float) Math.min(21, Math.log(300 * 360 / (256 * span)) / Math.log(2));
        return new MapStatus(new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2), zoom, Float.NaN);
    }

    public static MapStatus newLatLngZoom(LatLng target, float zoom) {
        return new MapStatus(target, zoom, Float.NaN);
    }
}
