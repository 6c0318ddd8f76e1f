package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu search SDK's SuggestionSearch: suggests the places of the stand-in's POI list
 * (see PoiInfo) that match the typed text, the city's first and then the others (the app sets no city
 * limit), handed to the listener on the main thread.
 */
public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<PoiInfo> found = PoiInfo.find(option.city, option.keyword);
        for (PoiInfo poi : PoiInfo.find(null, option.keyword)) {
            if (!found.contains(poi)) {
                found.add(poi);
            }
        }
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (PoiInfo poi : found) {
            suggestions.add(new SuggestionResult.SuggestionInfo(poi));
        }
        SuggestionResult result = new SuggestionResult(suggestions.isEmpty() ? null : suggestions);
        if (suggestions.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
