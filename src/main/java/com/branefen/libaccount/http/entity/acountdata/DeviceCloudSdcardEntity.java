/*
 * Serializable holder of a device number and its total and used sizes. The sizes are Strings, so
 * any arithmetic on them needs parsing first.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class DeviceCloudSdcardEntity implements Serializable {

    private String deviceNo;
    private String totalSize;
    private String usedSize;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public String getUsedSize() {
        return usedSize;
    }
}
