/*
 * Describes one titled section holding a list of DeviceProductionDataListEntity groups. Both
 * fields are read-only here, and getDeviceFunctionGroupList returns the list field.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;
import java.util.List;

public class DeviceProductionDataEntity implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }

    public List<DeviceProductionDataListEntity> getDeviceFunctionGroupList() {
        return list;
    }

    private List<DeviceProductionDataListEntity> list;
}
