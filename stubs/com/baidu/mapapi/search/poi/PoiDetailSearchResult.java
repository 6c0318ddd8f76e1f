package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu search SDK's PoiDetailSearchResult; the stand-in runs no detail or indoor searches.
 */
public class PoiDetailSearchResult extends SearchResult {
}
