package com.amap.api.maps;

import android.graphics.Bitmap;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the AMap map SDK's AMap: keeps the markers, lines, camera and marker click listener that
 * callers set, and has its MapView draw them on a plain placeholder. Camera moves apply at once (an
 * animation too); zoom runs from 3 to 20. There is no location layer, and the camera is not limited (the
 * placeholder can't be panned).
 */
public class AMap {
    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    final List<PolylineOptions> lines = new ArrayList<>();
    CameraPosition camera = new CameraPosition(null, 10f);
    OnMarkerClickListener onMarkerClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    /** The placeholder has nothing to load: the map counts as loaded once its view is attached. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        view.post(listener::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapStatusLimits(LatLngBounds bounds) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.put(marker, options);
        view.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        lines.clear();
        view.invalidate();
    }

    /** Clears the markers and lines; the placeholder has no location layer to keep. */
    public void clear(boolean keepMyLocation) {
        clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom + update.zoomBy : update.zoom;
        if (update.bounds != null) {
            LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
            target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            zoom = view.zoomToFit(update.bounds, update.padding, camera.zoom);
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
