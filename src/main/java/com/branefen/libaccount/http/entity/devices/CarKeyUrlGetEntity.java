/*
 * Extends CommonEntity with one CarKeyShareUrlGetEntity payload, read and replaced through getData
 * and setData.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CarKeyUrlGetEntity extends CommonEntity {
    CarKeyShareUrlGetEntity data;

    public CarKeyShareUrlGetEntity getData() {
        return data;
    }

    public void setData(CarKeyShareUrlGetEntity data) {
        this.data = data;
    }
}
