/*
 * Describes one shared key entry. Its accessors use names that differ from the fields they wrap.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class CarKeyShareListItem implements Serializable {
    String expireTime;
    String iconUrl;
    int id;
    String pickTime;
    String pickUserId;
    String shareStatus;
    String stopTime;
    String userPhone;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    /**
     * Reads and writes the shareStatus field.
     */
    public String getLockShareStatus() {
        return shareStatus;
    }

    public void setLockShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getPickTime() {
        return pickTime;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    /**
     * Reads and writes the expireTime field.
     */
    public String getShareEndTime() {
        return expireTime;
    }

    public void setShareEndTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Reads and writes the int id field, which is 0 when it was never set.
     */
    public int getShareLockId() {
        return id;
    }

    public void setShareLockId(int id) {
        this.id = id;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
