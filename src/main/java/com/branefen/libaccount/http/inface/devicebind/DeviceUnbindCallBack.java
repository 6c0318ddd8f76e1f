/*
 * Callback pair: success receives a DeviceUnBindEntity, and failure receives an integer status
 * code and a message string.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;

/**
 * @role 设备解绑回调
 */
public interface DeviceUnbindCallBack {

    void onDeviceUnbindSuccess(DeviceUnBindEntity entity);

    void onDeviceUnbindFailure(int statusCode, String msg);
}
