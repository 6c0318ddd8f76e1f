/*
 * Extends CommonEntity with a single DeviceCloudSdcardEntity in the package-private field data,
 * exposed by getData and setData.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class DeviceCloudSdcardDataEntity extends CommonEntity {

    DeviceCloudSdcardEntity data;

    public DeviceCloudSdcardEntity getData() {
        return data;
    }

    public void setData(DeviceCloudSdcardEntity data) {
        this.data = data;
    }

}
