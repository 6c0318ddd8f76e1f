/*
 * Extends CommonEntity with an ArrayList of TendMediaFilesItem under the field name data rather
 * than results.
 */
package com.branefen.libaccount.http.entity.tend;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

/**
 * Describe 点击查看回忆列表类
 */
public class TendMediaFilesListEntity extends CommonEntity {
    private ArrayList<TendMediaFilesItem> data;

    public ArrayList<TendMediaFilesItem> getData() {
        // Returns the stored ArrayList, null until set.
        return data;
    }

    public void setData(ArrayList<TendMediaFilesItem> data) {
        this.data = data;
    }
}
