package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's MarkerOptions: a marker's place and icon. The placeholder map has no
 * info window, no stacking order and no dragging, so title, snippet, zIndex and draggable are accepted and
 * not kept.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** The marker's place (the stand-in's own, for the map). */
    public LatLng getPosition() {
        return position;
    }

    /** The marker's icon, or null (the stand-in's own, for the map view). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
