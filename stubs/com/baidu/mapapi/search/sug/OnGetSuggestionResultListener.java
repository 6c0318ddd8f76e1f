package com.baidu.mapapi.search.sug;

/**
 * Stands in for the Baidu search SDK's suggestion listener.
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
