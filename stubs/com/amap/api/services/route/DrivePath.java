package com.amap.api.services.route;

/**
 * Stands in for the AMap search SDK's DrivePath: a route RouteSearch planned, here the straight line
 * between its ends, with its length in metres.
 */
public class DrivePath {
    private final float distance;

    DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
