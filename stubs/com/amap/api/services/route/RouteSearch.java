package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the AMap search SDK's RouteSearch, in place of AMap's server: a walking or driving route is
 * the straight line between the two ends (GCJ-02), with its length; there is no road data. The result
 * reaches the listener set at the time it is delivered, on the main thread, with code 1000.
 */
public class RouteSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        private float length() {
            return AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                    new LatLng(to.getLatitude(), to.getLongitude()));
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** Mode, points to pass, areas and a road to avoid: with no road data, only the ends count. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        WalkRouteResult result = new WalkRouteResult(Collections.singletonList(new WalkPath(query.fromAndTo.length())));
        handler.post(() -> {
            if (listener != null) {
                listener.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(query.fromAndTo.length())));
        handler.post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
