/*
 * Extends CommonEntity with an ArrayList of UserDeviceStatusTypeItem. getList and setList read and
 * write the result field.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class UserDeviceStatusEntity extends CommonEntity {
    private ArrayList<UserDeviceStatusTypeItem> result;

    public ArrayList<UserDeviceStatusTypeItem> getList() {
        return result;
    }

    public void setList(ArrayList<UserDeviceStatusTypeItem> result) {
        this.result = result;
    }
}
