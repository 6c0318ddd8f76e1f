package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stands in for the Baidu map SDK's Polyline overlay: a line through its points.
 */
public final class Polyline extends Overlay {
    final List<LatLng> points;

    Polyline(List<LatLng> points) {
        this.points = points;
    }
}
