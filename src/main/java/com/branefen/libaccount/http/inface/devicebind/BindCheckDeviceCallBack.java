/*
 * Reports a bind-check result through a single method that takes a status code and a message.
 */
package com.branefen.libaccount.http.inface.devicebind;

/**
 * @role 设备绑定校验结果回调
 */
public interface BindCheckDeviceCallBack {

    void onBindCheckDeviceInfo(int statusCode, String msg);
}
