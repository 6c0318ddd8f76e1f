/*
 * Extends CommonEntity with an ArrayList of TendMsgEventListItem kept in data; getData returns
 * null until setData stores one.
 */
package com.branefen.libaccount.http.entity.tend;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class TendMsgEventListEntity extends CommonEntity {
    private ArrayList<TendMsgEventListItem> data;

    public ArrayList<TendMsgEventListItem> getData() {
        return data;
    }

    public void setData(ArrayList<TendMsgEventListItem> data) {
        this.data = data;
    }
}
