package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Baidu search SDK's driving route line: its two ends and one step, the straight line
 * between them.
 */
public class DrivingRouteLine extends RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;

    DrivingRouteLine(LatLng from, LatLng to, int distance, int duration) {
        super(distance, duration);
        starting = new RouteNode(from);
        terminal = new RouteNode(to);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /**
     * Makes a new one-step list on each call, where the SDK returns the step list it holds,
     * following the roads.
     */
    public List<DrivingStep> getAllStep() {
        return Collections.singletonList(new DrivingStep(Arrays.asList(starting.getLocation(), terminal.getLocation())));
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
