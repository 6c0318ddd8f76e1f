package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's MyLocationConfiguration. The placeholder map draws the user's position
 * as a plain dot, so the mode, icons, sizes and animation set on the Builder are accepted and not kept.
 */
public final class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public static final class Builder {
        public Builder(LocationMode mode, boolean enableDirection) {
        }

        public Builder setArrow(BitmapDescriptor arrow) {
            return this;
        }

        public Builder setArrowSize(float size) {
            return this;
        }

        public Builder setCustomMarker(BitmapDescriptor marker) {
            return this;
        }

        public Builder setMarkerSize(float size) {
            return this;
        }

        public Builder setAnimation(boolean animation) {
            return this;
        }

        public Builder setMarkerRotation(boolean rotation) {
            return this;
        }

        public MyLocationConfiguration build() {
            return new MyLocationConfiguration();
        }
    }
}
