/*
 * List response whose items are stored in the field data but exposed through getResults and
 * setResults; the list is null until set, so callers check it before iterating.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class TravelNoteListEntity extends CommonEntity {

    private ArrayList<TravelNoteListItemEntity> data;

    public ArrayList<TravelNoteListItemEntity> getResults() {
        return data;
    }

    public void setResults(ArrayList<TravelNoteListItemEntity> data) {
        this.data = data;
    }


}
