package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stands in for the Baidu map SDK's PolylineOptions: the points of a line that BaiduMap.addOverlay draws. The
 * placeholder map draws every line alike (a green stroke), so width and color are accepted and not kept.
 */
public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay create() {
        return new Polyline(points);
    }
}
