package com.baidu.mapapi.search.route;

/**
 * Stands in for the Baidu search SDK's driving route option. The stand-in plans one straight route, so the
 * route and traffic policies are accepted and change nothing.
 */
public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public enum DrivingPolicy {
        ECAR_TIME_FIRST
    }

    public enum DrivingTrafficPolicy {
        ROUTE_PATH
    }

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        return this;
    }

    public DrivingRoutePlanOption trafficPolicy(DrivingTrafficPolicy policy) {
        return this;
    }
}
