/*
 * Adds a list of UpdateItemEntity to CommonEntity; the setter keeps the given reference and the
 * getter returns it, null until set.
 */
package com.branefen.libaccount.http.entity.update;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class UpdateResultEntity extends CommonEntity {
    private List<UpdateItemEntity> list;

    public List<UpdateItemEntity> getList() {
        return list;
    }

    public void setList(List<UpdateItemEntity> list) {
        this.list = list;
    }
}
