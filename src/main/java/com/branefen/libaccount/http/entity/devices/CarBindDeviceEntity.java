/*
 * Extends CommonEntity with one CarBindDeviceEntityItem payload, read and replaced through getData
 * and setData; it is null until set.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CarBindDeviceEntity extends CommonEntity {

    public CarBindDeviceEntityItem getData() {
        return data;
    }

    public void setData(CarBindDeviceEntityItem data) {
        this.data = data;
    }

    private CarBindDeviceEntityItem data;
}
