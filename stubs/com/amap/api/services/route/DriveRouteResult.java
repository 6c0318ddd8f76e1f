package com.amap.api.services.route;

import java.util.List;

/**
 * Stands in for the AMap search SDK's DriveRouteResult: the routes RouteSearch planned (one, see DrivePath).
 */
public class DriveRouteResult {
    private final List<DrivePath> paths;

    DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
