/*
 * Wraps a list of AccountDevicePriorityItem that is exposed only through getList, which returns
 * the userCommonlyFunctionList field.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;
import java.util.List;

public class AccountDevicesPriorityDataEntity implements Serializable {
    public List<AccountDevicePriorityItem> getList() {
        return userCommonlyFunctionList;
    }

    private List<AccountDevicePriorityItem> userCommonlyFunctionList;
}
