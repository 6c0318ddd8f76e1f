/*
 * Callback pair: success receives a CarBindDeviceEntity, and failure receives an integer status
 * code and a message string.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;

/**
 * @role 车辆绑定设备回调
 */
public interface CarBindDeviceCallBack {

    void onCarBindDeviceSuccess(CarBindDeviceEntity entity);

    void onCarBindDeviceFailure(int statusCode, String msg);
}
