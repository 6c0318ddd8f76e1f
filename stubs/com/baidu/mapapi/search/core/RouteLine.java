package com.baidu.mapapi.search.core;

/**
 * Stands in for the Baidu search SDK's RouteLine: a planned route's length in metres and its travel time
 * in seconds.
 */
public class RouteLine {
    private final int distance;
    private final int duration;

    protected RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
