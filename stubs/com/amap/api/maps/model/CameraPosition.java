package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's CameraPosition: the map's centre (null until one is set) and zoom; the
 * placeholder map is never rotated, so the bearing is 0.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing = 0f;

    /** Made by AMap as the camera moves (the stand-in's own). */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
