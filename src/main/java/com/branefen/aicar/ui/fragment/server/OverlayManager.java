package com.branefen.aicar.ui.fragment.server;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays on a Baidu map, made from getOverlayOptions(): added and removed together,
 * and framed by zoomToSpan.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    final BaiduMap mBaiduMap;
    final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays to show; null shows none. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces what this manager showed before. */
    public final void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /** Frames the markers; without markers the map stays as it is. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean any = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                any = true;
            }
        }
        if (any) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
