/*
 * Callback pair sharing the AccountDevicesPriorityDataEntity success payload with
 * HomeDeviceInfoCallBack; failure receives a status code and message.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.AccountDevicesPriorityDataEntity;

public interface PriorityDeviceInfoCallBack {

    void onPriorityDeviceInfoSuccess(AccountDevicesPriorityDataEntity entity);

    void onPriorityDeviceInfoFailure(int statusCode, String msg);
}
