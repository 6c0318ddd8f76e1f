/*
 * Serializable record of one device binding with twelve fields. Five of them, deviceId, remark,
 * sn, type and typeId, can be changed through setters; the rest, such as bindStatus, imei and
 * userId, only have getters, so no code here assigns them.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class AccountDeviceBindInfoItem implements Serializable {

    private int bindStatus;
    /**
     * deviceId and userId are Integer and may be null, so unboxing either into an int throws
     * NullPointerException; bindStatus is a primitive and simply reads 0 when unset.
     */
    private Integer deviceId;
    private String groupId;
    private String iccid;
    private String iconUrl;
    private String imei;
    private String plateNumber;
    private String remark;
    private String sn;
    private String type;
    private String typeId;
    private Integer userId;

    public int getBindStatus() {
        return bindStatus;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIccid() {
        return iccid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImei() {
        return imei;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Integer getUserId() {
        return userId;
    }
}
