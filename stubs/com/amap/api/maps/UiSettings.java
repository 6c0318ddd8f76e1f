package com.amap.api.maps;

/**
 * Stands in for the AMap map SDK's UiSettings. The placeholder map has no zoom controls, so the setting is
 * accepted and not kept.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
