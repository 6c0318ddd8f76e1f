package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu search SDK's PoiIndoorResult; the stand-in runs no detail or indoor searches.
 */
public class PoiIndoorResult extends SearchResult {
}
