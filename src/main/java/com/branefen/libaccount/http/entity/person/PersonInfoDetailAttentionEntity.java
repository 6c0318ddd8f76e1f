/*
 * Adds an ArrayList of PersonInfoDetailAttentionEntityItem named results to CommonEntity; the
 * getter returns the exact list given to the setter, so changes made through either side are
 * shared.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

/**
 * 我的个人主页 查询我关注的人
 */
public class PersonInfoDetailAttentionEntity extends CommonEntity {
    private ArrayList<PersonInfoDetailAttentionEntityItem> results; // 我关注的人

    public ArrayList<PersonInfoDetailAttentionEntityItem> getResults() {
        return results;
    }

    public void setResults(ArrayList<PersonInfoDetailAttentionEntityItem> results) {
        this.results = results;
    }
}
