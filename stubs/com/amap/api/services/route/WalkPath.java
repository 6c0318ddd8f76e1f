package com.amap.api.services.route;

/**
 * Stands in for the AMap search SDK's WalkPath: a route RouteSearch planned, here the straight line
 * between its ends, with its length in metres.
 */
public class WalkPath {
    private final float distance;

    WalkPath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
