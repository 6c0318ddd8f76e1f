/*
 * Callback pair: success receives a List of DeviceProductionDataEntity, and failure receives an
 * integer status code and a message string.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.DeviceProductionDataEntity;

import java.util.List;

public interface DeviceProductionCallBack {
    void onDeviceProductionSuccess(List<DeviceProductionDataEntity> entity);

    void onDeviceProductionFailure(int statusCode, String msg);
}
