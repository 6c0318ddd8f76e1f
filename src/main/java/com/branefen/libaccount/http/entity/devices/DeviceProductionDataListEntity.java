/*
 * Describes one named group that holds a list of DeviceFunctionListEntity entries; setters exist
 * for both fields.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;
import java.util.List;

public class DeviceProductionDataListEntity implements Serializable {

    private String title;

    /**
     * Returns the title field.
     */
    public String getGroupName() {
        return title;
    }

    public List<DeviceFunctionListEntity> getDeviceFunctionList() {
        return list;
    }

    private List<DeviceFunctionListEntity> list;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(List<DeviceFunctionListEntity> list) {
        this.list = list;
    }

}
