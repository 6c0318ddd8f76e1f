/*
 * Adds a results list of MyMessageNewItemEntity to CommonEntity; the getter hands back the same
 * ArrayList reference the setter took, or null if it was never set.
 */
package com.branefen.libaccount.http.entity.message;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class MyMessageNewEntity extends CommonEntity {
    private ArrayList<MyMessageNewItemEntity> results;

    public ArrayList<MyMessageNewItemEntity> getResults() {
        return results;
    }

    public void setResults(ArrayList<MyMessageNewItemEntity> results) {
        this.results = results;
    }
}
