/*
 * Adds a results list of MineIntegralListEntityItem to CommonEntity; the getter and setter pass
 * one List reference through, and it is null until the setter runs.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

/**
 * 我的积分
 */
public class MineIntegralListEntity extends CommonEntity {
    private List<MineIntegralListEntityItem> results; // 数据

    public List<MineIntegralListEntityItem> getResults() {
        return results;
    }

    public void setResults(List<MineIntegralListEntityItem> results) {
        this.results = results;
    }
}
