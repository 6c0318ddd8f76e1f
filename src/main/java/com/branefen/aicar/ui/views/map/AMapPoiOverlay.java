/*
 * Adds one marker per POI and keeps markers in step with pois, so a marker's index in markers is
 * also its POI's index. addToMap also installs the map's marker-click listener, which uses that
 * index to find the tapped POI. zoomToSpan frames all POIs with 100 pixels of padding.
 */
package com.branefen.aicar.ui.views.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * POI search results as markers on an AMap; a tap on one reports its POI.
 */
public class AMapPoiOverlay {

    public interface OnMarkerClickListener {
        void onMarkerClick(PoiItem poiItem);
    }

    private final AMap aMap;
    private final List<PoiItem> pois;
    /**
     * After addToMap this has the same order and length as pois.
     */
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener listener;

    public AMapPoiOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        this.pois = pois;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(poi))
                    .title(poi.getTitle()).snippet(poi.getSnippet())));
        }
        // The listener is set on the whole map, so it replaces any marker-click listener set on
        // this AMap before.
        aMap.setOnMarkerClickListener(marker -> {
            int index = markers.indexOf(marker);
            // For a marker not made here, the handler returns false, leaving the map's default
            // handling. For its own markers it returns true, consuming the tap even when no
            // listener is set.
            if (index < 0) {
                return false;
            }
            if (listener != null) {
                listener.onMarkerClick(pois.get(index));
            }
            return true;
        });
    }

    /** Moves the camera so that every POI shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : pois) {
            builder.include(toLatLng(poi));
        }
        // 100 is the padding in pixels kept between the bounds and the map's edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private static LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
