package com.amap.api.maps.model;

/**
 * Stands in for the AMap map SDK's LatLngBounds: the smallest box holding the points given to its Builder.
 */
public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double north = -90, south = 90, east = -180, west = 180;

        public Builder include(LatLng point) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
