package com.amap.api.services.route;

/**
 * Stands in for the AMap search SDK's RideRouteResult; the app plans no ride routes, so none is made.
 */
public class RideRouteResult {
}
