package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's Overlay: something drawn on a BaiduMap (a Marker, a Polyline).
 */
public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }
}
