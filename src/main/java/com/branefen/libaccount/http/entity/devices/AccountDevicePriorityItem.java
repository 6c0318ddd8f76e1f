/*
 * Serializable record of one device function with nine fields; functionId and usecount only have
 * getters, while the others, such as functionName, functionStatus and sn, each have a getter and a
 * setter that stores the value unchecked.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class AccountDevicePriorityItem implements Serializable {

    private String functionId;
    /**
     * usecount, functionStatus and functionType are ints, so each reads 0 when it was never set.
     */
    private int usecount;
    private String deviceType;
    private String functionName;
    private int functionStatus;
    private int functionType;
    private String iconUrl;
    private String remark;
    private String sn;

    public String getFunctionId() {
        return functionId;
    }

    public int getUsecount() {
        return usecount;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public int getFunctionStatus() {
        return functionStatus;
    }

    public void setFunctionStatus(int functionStatus) {
        this.functionStatus = functionStatus;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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
}
