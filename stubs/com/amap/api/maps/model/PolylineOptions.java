package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the AMap map SDK's PolylineOptions: the points of a line that AMap.addPolyline draws (as a
 * plain green stroke, so width and colour are accepted and not kept).
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    /** The line's points (the stand-in's own, for the map view). */
    public List<LatLng> getPoints() {
        return points;
    }
}
