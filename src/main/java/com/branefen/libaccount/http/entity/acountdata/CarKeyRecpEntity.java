/*
 * Extends CommonEntity with a single CarKeyRecpDataEntity in the package-private field data, read
 * and written through getData and setData.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CarKeyRecpEntity extends CommonEntity {
    CarKeyRecpDataEntity data;

    public CarKeyRecpDataEntity getData() {
        return data;
    }

    public void setData(CarKeyRecpDataEntity data) {
        this.data = data;
    }
}
