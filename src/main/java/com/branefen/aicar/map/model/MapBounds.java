/*
 * Rectangle given by two corner coordinates. The fields are static, so the instance setters and
 * static getters read and write one set of four values.
 */
package com.branefen.aicar.map.model;

/**
 * 地图范围,由起点和终点构成的矩形坐标
 */
public class MapBounds {
    static double startLat;//起点纬度
    static double startLng;//起点经度
    static double endLat;//终点纬度
    static double endLng;//终点经度

    public static double getStartLat() {
        return startLat;
    }

    public static double getStartLng() {
        return startLng;
    }

    public static double getEndLat() {
        return endLat;
    }

    public static double getEndLng() {
        return endLng;
    }

    public void setStartLat(double startLat) {
        MapBounds.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        MapBounds.startLng = startLng;
    }

    public void setEndLat(double endLat) {
        MapBounds.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        MapBounds.endLng = endLng;
    }

    public String toString() {
        return "(" + startLat + "/" + startLng + "-" + endLat + "/" + endLng + ")";
    }

    /**
     * True when the corners coincide within 0.0001 degrees on both axes; for example, (30.0,
     * 120.0) to (30.00005, 120.00002) is empty. animateMapStatus() ignores empty bounds.
     */
    public boolean isEmpty() {
        return Math.abs(startLat - endLat) < 0.0001 && Math.abs(startLng - endLng) < 0.0001;
    }
}
