/*
 * Extends CommonEntity with an ArrayList of CloudSecurityListItemEntity, held in the field named
 * data.
 */
package com.branefen.libaccount.http.entity.cloudsecutiry;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class CloudSecurityListEntity extends CommonEntity {

    private ArrayList<CloudSecurityListItemEntity> data;

    /**
     * These accessors are named getResults and setResults, yet they read and write the data field.
     */
    public ArrayList<CloudSecurityListItemEntity> getResults() {
        return data;
    }

    public void setResults(ArrayList<CloudSecurityListItemEntity> data) {
        this.data = data;
    }
}
