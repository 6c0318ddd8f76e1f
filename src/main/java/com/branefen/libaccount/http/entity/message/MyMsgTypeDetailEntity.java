/*
 * Adds a results list of MyMsgTypeDetailItemEntity to CommonEntity; the getter hands back the same
 * ArrayList reference the setter took, or null if it was never set.
 */
package com.branefen.libaccount.http.entity.message;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class MyMsgTypeDetailEntity extends CommonEntity {
    private ArrayList<MyMsgTypeDetailItemEntity> results;

    public ArrayList<MyMsgTypeDetailItemEntity> getResults() {
        return results;
    }

    public void setResults(ArrayList<MyMsgTypeDetailItemEntity> results) {
        this.results = results;
    }
}
