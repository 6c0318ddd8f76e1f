/*
 * Extends CommonEntity with one page of accident records: an ArrayList of AccidentRecordData plus
 * an int pageTotal.
 */
package com.branefen.libaccount.http.entity.accident;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class AccidentRecordListAPIEntity extends CommonEntity {

    /**
     * Defaults to 0 and is not checked against the list size; the list itself is null until set.
     */
    private int pageTotal;
    private ArrayList<AccidentRecordData> list;

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public void setList(ArrayList<AccidentRecordData> list) {
        this.list = list;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public ArrayList<AccidentRecordData> getList() {
        return list;
    }
}
