/*
 * Extends CommonEntity with one AccountDevicesPriorityDataEntity. getList returns that wrapper
 * object, and the actual list is one level down.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AccountDevicesPriorityEntity extends CommonEntity {
    public AccountDevicesPriorityDataEntity getList() {
        return data;
    }

    private AccountDevicesPriorityDataEntity data;
}
