/*
 * Extends CommonEntity with a list of AccountDeviceBindInfoItem, held in the results field.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class AccountDevicesBindInfoEntity extends CommonEntity {

    private List<AccountDeviceBindInfoItem> results;

    /**
     * These accessors are named getList and setList, but they read and write the results field.
     */
    public List<AccountDeviceBindInfoItem> getList() {
        return results;
    }

    public void setList(List<AccountDeviceBindInfoItem> results) {
        this.results = results;
    }
}
