package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu search SDK's PoiDetailResult; the stand-in runs no detail or indoor searches.
 */
public class PoiDetailResult extends SearchResult {
}
