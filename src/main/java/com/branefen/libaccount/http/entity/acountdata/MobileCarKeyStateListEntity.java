/*
 * Extends CommonEntity with a List of MobileCarKeyStateEntity in data, kept by reference; getData
 * returns null until setData is called.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class MobileCarKeyStateListEntity extends CommonEntity {

    List<MobileCarKeyStateEntity> data;

    public List<MobileCarKeyStateEntity> getData() {
        return data;
    }

    public void setData(List<MobileCarKeyStateEntity> data) {
        this.data = data;
    }
}
