package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu search SDK's IntegralRouteResult; the stand-in plans driving routes only.
 */
public class IntegralRouteResult extends SearchResult {
}
