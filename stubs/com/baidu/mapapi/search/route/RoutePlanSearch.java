package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Baidu search SDK's RoutePlanSearch: finds each end in the stand-in's POI list (see
 * PoiInfo) and plans one driving route, the straight line between them with its length; there is no road
 * or traffic data, so the travel time is unknown (0). An end not in the list gives RESULT_NOT_FOUND. The
 * result reaches the listener on the main thread.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        PoiInfo from = resolve(option.from);
        PoiInfo to = resolve(option.to);
        DrivingRouteResult result;
        if (from == null || to == null) {
            result = new DrivingRouteResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
            result = new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(from.location, to.location, distance, 0)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static PoiInfo resolve(PlanNode node) {
        List<PoiInfo> found = node == null ? Collections.emptyList() : PoiInfo.find(node.city, node.placeName);
        return found.isEmpty() ? null : found.get(0);
    }
}
