/*
 * Comment list response: items are stored in data and accessed through getResults and setResults;
 * the list is null until set.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class TravelsCommentListEntity extends CommonEntity {

    private ArrayList<TravelsCommentBean> data;

    public ArrayList<TravelsCommentBean> getResults() {
        return data;
    }

    public void setResults(ArrayList<TravelsCommentBean> data) {
        this.data = data;
    }
}
