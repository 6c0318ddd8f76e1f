/*
 * Extends CommonEntity with one CarKeyShareListEntity payload, read and replaced through getData
 * and setData.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CarKeyShareListDataEntity extends CommonEntity {

    public CarKeyShareListEntity getData() {
        return data;
    }

    public void setData(CarKeyShareListEntity data) {
        this.data = data;
    }

    CarKeyShareListEntity data;
}
