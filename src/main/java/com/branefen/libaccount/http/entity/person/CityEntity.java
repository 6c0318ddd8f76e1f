/*
 * Adds a results list of CityEntityItem to CommonEntity; the getter and setter share one List
 * reference, so edits by a caller reach this entity.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

/**
 * 城市
 */
public class CityEntity extends CommonEntity {
    private List<CityEntityItem> results; // 数据

    public List<CityEntityItem> getResults() {
        return results;
    }

    public void setResults(List<CityEntityItem> results) {
        this.results = results;
    }
}
