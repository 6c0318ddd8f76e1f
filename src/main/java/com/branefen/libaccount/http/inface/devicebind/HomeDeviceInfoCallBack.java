/*
 * Callback pair: success receives an AccountDevicesPriorityDataEntity, the same payload type
 * PriorityDeviceInfoCallBack uses, and failure receives a code and message.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.AccountDevicesPriorityDataEntity;

public interface HomeDeviceInfoCallBack {

    void onHomeDeviceInfoSuccess(AccountDevicesPriorityDataEntity entity);

    void onHomeDeviceInfoFailure(int statusCode, String msg);
}
