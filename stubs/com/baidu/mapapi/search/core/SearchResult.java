package com.baidu.mapapi.search.core;

/**
 * Stands in for the Baidu search SDK's SearchResult: the outcome code every search result carries.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }
}
