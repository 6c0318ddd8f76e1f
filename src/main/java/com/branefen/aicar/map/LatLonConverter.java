package com.branefen.aicar.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Copies latitude and longitude from an AMap search-service point into an AMap map point.
 */
public class LatLonConverter {
    /**
     * 高德搜索服务的LatLonPoint 转换为 高德地图的LatLng
     *
     * @param latLonPoint 搜索服务坐标点
     * @return 地图坐标点
     */
    public static LatLng toLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude());
    }
}
