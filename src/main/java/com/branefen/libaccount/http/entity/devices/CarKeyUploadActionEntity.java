package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CarKeyUploadActionEntity extends CommonEntity {

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * An int, so an absent value reads as 0, the same as a real 0.
     */
    int data;
}
