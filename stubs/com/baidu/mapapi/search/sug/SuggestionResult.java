package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stands in for the Baidu search SDK's SuggestionResult: the places whose name or address holds the typed text, or
 * no list (and RESULT_NOT_FOUND) when none does.
 */
public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public final String key;
        public final String city;
        public final String address;
        public final LatLng pt;
        private final String district;
        private final String uid;
        private final String tag;
        private final int adCode;

        SuggestionInfo(PoiInfo poi) {
            key = poi.name;
            city = poi.city;
            address = poi.address;
            pt = poi.location;
            district = poi.area;
            uid = poi.uid;
            tag = poi.tag;
            adCode = poi.adCode;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getUid() {
            return uid;
        }

        public String getTag() {
            return tag;
        }

        public int getAdCode() {
            return adCode;
        }
    }
}
