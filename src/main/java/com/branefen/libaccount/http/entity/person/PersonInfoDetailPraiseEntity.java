/*
 * Adds an ArrayList of PersonInfoDetailPraiseDateEntityItem named results to CommonEntity; the
 * getter returns the exact list the setter stored, and null before any setter call.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

/**
 * 个人信息详情 我的点赞
 */
public class PersonInfoDetailPraiseEntity extends CommonEntity {

    private ArrayList<PersonInfoDetailPraiseDateEntityItem> results; // 我点赞的数据

    public ArrayList<PersonInfoDetailPraiseDateEntityItem> getResults() {
        return results;
    }

    public void setResults(ArrayList<PersonInfoDetailPraiseDateEntityItem> results) {
        this.results = results;
    }
}
