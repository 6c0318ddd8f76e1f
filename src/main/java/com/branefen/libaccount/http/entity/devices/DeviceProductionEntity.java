/*
 * Sits at the top of a three-level tree: a list of DeviceProductionDataEntity, each holding
 * DeviceProductionDataListEntity groups, each holding DeviceFunctionListEntity entries.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class DeviceProductionEntity extends CommonEntity {
    private List<DeviceProductionDataEntity> data;

    public List<DeviceProductionDataEntity> getData() {
        return data;
    }

    public void setData(List<DeviceProductionDataEntity> data) {
        this.data = data;
    }
}
