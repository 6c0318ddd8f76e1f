package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's Marker: a point that AMap.addMarker put on the map. The placeholder
 * draws icons upright, so a rotation is accepted and not kept.
 */
public final class Marker {
    private final LatLng position;

    /** Made by AMap.addMarker (the stand-in's own). */
    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotateAngle(float angle) {
    }
}
