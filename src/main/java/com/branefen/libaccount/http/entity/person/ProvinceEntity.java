/*
 * Adds a results list of ProvinceEntityItem to CommonEntity; the getter and setter share one List
 * reference, so edits by a caller reach this entity.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

/**
 * 省份
 */
public class ProvinceEntity extends CommonEntity {
    private List<ProvinceEntityItem> results; // 数据

    public List<ProvinceEntityItem> getResults() {
        return results;
    }

    public void setResults(List<ProvinceEntityItem> results) {
        this.results = results;
    }
}
