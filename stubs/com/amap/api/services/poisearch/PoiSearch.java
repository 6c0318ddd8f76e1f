package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Stands in for the AMap search SDK's PoiSearch: searches the stand-in's places (see PoiItem) in place of
 * AMap's server. A place matches when its name or address holds the keyword; a query with a city ranks the
 * places of that city first ("深圳" also matches "深圳市") and keeps the others, as the app never limits a
 * search to its city; a search bound keeps those within its radius of the centre, nearest first. The first
 * page of the query's size reaches the listener on the main thread with code 1000; an empty page when nothing
 * matches.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;

        public Query(String keyword, String category) {
            this(keyword, category, null);
        }

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        String key = query.keyword == null ? "" : query.keyword.trim();
        for (PoiItem poi : PoiItem.all()) {
            boolean named = !key.isEmpty() && (poi.getTitle().contains(key) || poi.getSnippet().contains(key));
            if (named && (bound == null || distance(poi) <= bound.radius)) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparing((PoiItem poi) -> !inCity(poi))
                .thenComparingDouble(poi -> bound == null ? 0 : distance(poi)));
        PoiResult result = new PoiResult(new ArrayList<>(found.subList(0, Math.min(found.size(), query.pageSize))));
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private boolean inCity(PoiItem poi) {
        return query.city == null || query.city.isEmpty()
                || poi.getCityName().startsWith(query.city) || query.city.startsWith(poi.getCityName());
    }

    private double distance(PoiItem poi) {
        return AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
    }
}
