package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

/**
 * Stands in for the Baidu search SDK's driving route line.
 */
public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(int distance, int duration) {
        super(distance, duration);
    }
}
