package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stands in for the AMap map SDK's AMapUtils: the great-circle distance in metres between two points,
 * as the Baidu map stand-in's DistanceUtil measures it.
 */
public final class AMapUtils {

    private AMapUtils() {
    }

    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(a.latitude, a.longitude),
                new com.baidu.mapapi.model.LatLng(b.latitude, b.longitude));
    }
}
