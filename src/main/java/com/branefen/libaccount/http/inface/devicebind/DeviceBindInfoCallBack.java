/*
 * Callback pair: success receives a List of AccountDeviceBindInfoItem, and failure receives an
 * integer status code and a message string.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;

import java.util.List;

public interface DeviceBindInfoCallBack {
    void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> entity);

    void onDeviceBindInfoFailure(int statusCode, String msg);
}
