package com.amap.api.services.route;

/**
 * Stands in for the AMap search SDK's BusRouteResult; the app plans no bus routes, so none is made.
 */
public class BusRouteResult {
}
