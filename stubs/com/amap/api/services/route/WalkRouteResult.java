package com.amap.api.services.route;

import java.util.List;

/**
 * Stands in for the AMap search SDK's WalkRouteResult: the routes RouteSearch planned (one, see WalkPath).
 */
public class WalkRouteResult {
    private final List<WalkPath> paths;

    WalkRouteResult(List<WalkPath> paths) {
        this.paths = paths;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
