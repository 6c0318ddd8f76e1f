package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's BaiduMap: keeps the overlays, the map status, the user's location and
 * the listeners that callers set, and has its MapView draw them on a plain placeholder.
 */
public class BaiduMap {
    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    MapStatus mapStatus = new MapStatus(null, 12f, 0f);
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    /** The placeholder has nothing to load: the map counts as loaded once its view is attached. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatus update) {
        animateMapStatus(update);
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void animateMapStatus(MapStatus update) {
        mapStatus = mapStatus.apply(update);
        view.invalidate();
    }

    public void animateMapStatus(MapStatus update, int durationMs) {
        animateMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }
}
