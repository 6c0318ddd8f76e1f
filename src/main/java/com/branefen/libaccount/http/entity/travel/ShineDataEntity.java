/*
 * Serializable response wrapper that holds ShineItemEntity items under results, next to the
 * inherited code and message; the list stays null until it is set.
 */
package com.branefen.libaccount.http.entity.travel;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class ShineDataEntity extends CommonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ShineItemEntity> results;

    public List<ShineItemEntity> getResults() {
        return results;
    }

    public void setResults(List<ShineItemEntity> results) {
        this.results = results;
    }
}
