/*
 * Turns a Baidu PoiResult into map markers for its OverlayManager base class. getOverlayOptions
 * builds one marker per located POI from the result given to setPoiResult, and stores that POI's
 * index in the marker's extra Bundle. onMarkerClick reads the index back for markers held in the
 * inherited mOverlayList and hands it to onPoiMarkerClick, which subclasses override to react.
 */
package com.branefen.aicar.ui.fragment.server;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;
import com.branefen.aicar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示poi结果的poioverlay
 */
public class PoiOverlay extends OverlayManager {
    private PoiResult poiResult = null;
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置poi数据
     *
     * @param result
     *            设置poi数据
     */
    public void setPoiResult(PoiResult result) {
        this.poiResult = result;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Returns null rather than an empty list when no result or POI list has been set.
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return null;
        }
        List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
        for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
            // POIs without a location get no marker, but i still advances, so stored indexes match
            // positions in getAllPoi. For example, if the second POI lacks a location, the second
            // marker stores index 2.
            if (poiResult.getAllPoi().get(i).location == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            markerList.add(new MarkerOptions().icon(markerIcon).extraInfo(bundle).position(poiResult.getAllPoi().get(i).location));
        }

        return markerList;
    }

    /**
     * 获取PoiResult
     *
     * @return 获取PoiResult
     */
    public PoiResult getPoiResult() {
        return poiResult;
    }

    /**
     * 覆写此方法以改变默认响应点击行为
     *
     * @param i
     *            被点击的poi在
     *            {@link com.baidu.mapapi.search.poi.PoiResult#getAllPoi()}
     *            中的索引
     * @return 是否处理了该点击事件
     */
    public boolean onPoiMarkerClick(int i) {
        // By default the click is reported as not handled.
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Returns false for markers this overlay does not hold, leaving the click unhandled.
        if (!mOverlayList.contains(marker)) {
            return false;
        }

        if (marker.getExtraInfo() != null) {
            // Reads the index saved by getOverlayOptions; a marker without extra info is treated
            // as unhandled.
            return onPoiMarkerClick(marker.getExtraInfo().getInt("index"));
        }

        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
