package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the AMap search SDK's GeocodeSearch: reverse geocoding in place of AMap's server. A point
 * gets the address of the nearest listed place (see PoiItem, RegeocodeAddress), with the places within the
 * query's radius, nearest first; the result reaches the listener on the main thread with code 1000.
 */
public class GeocodeSearch {
    /** Points in AMap's own coordinates (GCJ-02). */
    public static final String AMAP = "amap";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        List<PoiItem> near = new ArrayList<>(PoiItem.all());
        near.sort(Comparator.comparingDouble(poi -> distance(query.point, poi)));
        List<PoiItem> within = new ArrayList<>();
        for (PoiItem poi : near) {
            if (distance(query.point, poi) <= query.radius) {
                within.add(poi);
            }
        }
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(near.get(0), within));
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static double distance(LatLonPoint point, PoiItem poi) {
        return AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()),
                new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
    }
}
