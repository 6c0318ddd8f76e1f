package com.baidu.mapapi.search.sug;

/**
 * Stands in for the Baidu search SDK's suggestion option: the typed keyword and the city.
 */
public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
