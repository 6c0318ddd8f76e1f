/*
 * Describes the status of one device type. It holds deviceType, subDeviceType, a bind flag with
 * bindName, a list of UserDeviceStatusItem and a list of UserDeviceStatusImageurlItem, each with a
 * plain getter and setter. Unlike several item classes here, it does not implement Serializable.
 */
package com.branefen.libaccount.http.entity.devices;

import java.util.List;

public class UserDeviceStatusTypeItem {
    /**
     * This int field and bind read as 0 until they are set.
     */
    private int    deviceType;
    private String  subDeviceType;
    private int    bind;
    private String bindName;
    /**
     * Both list fields are null until they are set, so callers have to check for null before
     * iterating them.
     */
    private List<UserDeviceStatusItem> list;
    private List<UserDeviceStatusImageurlItem> imgList;

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSubDeviceType() {
        return subDeviceType;
    }

    public void setSubDeviceType(String subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public List<UserDeviceStatusItem> getList() {
        return list;
    }

    public void setList(List<UserDeviceStatusItem> list) {
        this.list = list;
    }

    public List<UserDeviceStatusImageurlItem> getImgList() {
        return imgList;
    }

    public void setImgList(List<UserDeviceStatusImageurlItem> imgList) {
        this.imgList = imgList;
    }
}
