/*
 * Callback pair: success receives a RemoteDeviceSettingsEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.RemoteDeviceSettingsEntity;

public interface DeviceSettingsCallBack {

    void onDeviceSettingsSuccess(RemoteDeviceSettingsEntity entity);

    void onDeviceSettingsFailure(int statusCode, String msg);
}
