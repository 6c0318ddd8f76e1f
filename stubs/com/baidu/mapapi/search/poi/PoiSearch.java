package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stands in for the Baidu search SDK's PoiSearch: searches the stand-in's POI list (see PoiInfo) and hands
 * the asked-for page to the listener on the main thread, RESULT_NOT_FOUND when nothing matches.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = PoiInfo.find(option.city, option.keyword);
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        PoiResult result = new PoiResult(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
