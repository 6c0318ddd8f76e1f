/*
 * Wraps one RemoteDeviceSettingsEntity in CommonEntity; the package-private data field is reached
 * through getData and setData.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RemoteDeviceSettingEntity extends CommonEntity {
    RemoteDeviceSettingsEntity data;

    public RemoteDeviceSettingsEntity getData() {
        return data;
    }

    public void setData(RemoteDeviceSettingsEntity data) {
        this.data = data;
    }
}
