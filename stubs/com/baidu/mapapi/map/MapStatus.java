package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's MapStatus: the map's centre, zoom and overlook. Built by its Builder
 * or by MapStatusUpdateFactory, it also serves as the update that BaiduMap.animateMapStatus applies: what
 * it leaves unset (a null target, a NaN zoom or overlook) keeps the map's current value.
 */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;

    MapStatus(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    MapStatus apply(MapStatus update) {
        return new MapStatus(update.target != null ? update.target : target,
                Float.isNaN(update.zoom) ? zoom : update.zoom,
                Float.isNaN(update.overlook) ? overlook : update.overlook);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;
        private float overlook = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, overlook);
        }
    }
}
