/*
 * Holds a list of CarKeyActionListItem with a getter and setter. Unlike most classes here, it does
 * not extend CommonEntity.
 */
package com.branefen.libaccount.http.entity.devices;

import java.util.List;

public class CarKeyActionListEntity {
    List<CarKeyActionListItem> list;

    public List<CarKeyActionListItem> getList() {
        return list;
    }

    public void setList(List<CarKeyActionListItem> list) {
        this.list = list;
    }
}
