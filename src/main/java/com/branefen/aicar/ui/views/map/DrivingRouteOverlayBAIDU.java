/*
 * Builds OverlayManager's overlay options from the DrivingRouteLine given to setData. It draws one
 * polyline through the way points of all steps in order, then a start marker and a terminal
 * marker. Their icons come from getStartMarker and getTerminalMarker, which return null here. The
 * marker and polyline click handlers both return false, so a tap is not consumed.
 */
package com.branefen.aicar.ui.views.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.branefen.aicar.ui.fragment.server.OverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route on a Baidu map: the route's line, a start and a terminal marker whose icons
 * subclasses give.
 */
public class DrivingRouteOverlayBAIDU extends OverlayManager {

    private DrivingRouteLine route;

    public DrivingRouteOverlayBAIDU(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (route == null) {
            // Returning null makes OverlayManager.addToMap add nothing after it removes the old
            // overlays.
            return null;
        }
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = new ArrayList<>();
        // Way points are joined step by step: steps [a,b] and [b,c] give the line a,b,b,c.
        for (DrivingRouteLine.DrivingStep step : route.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        // A polyline needs two points. With fewer, only the two markers are added.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points));
        }
        options.add(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
        options.add(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap unconsumed.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
