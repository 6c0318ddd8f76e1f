/*
 * Holds the eleven string fields of one car key record and implements Serializable, so instances
 * can go through Java serialization. Two constructors exist: the no-argument one leaves every
 * field null for the setters to fill, and the full one assigns all eleven in a fixed parameter
 * order. Getters and setters copy references without checks, and toString renders every field on
 * one line.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class CarKeyRecpDataEntity implements Serializable {
    public CarKeyRecpDataEntity() {
    }

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; the order is
     * sn, autoSenseStatus, carNumber, crepCode, keyName, mobileMac, mobileCode, secretKey,
     * smartLockMac, userId, shareStatus, the same as the field declarations below.
     */
    public CarKeyRecpDataEntity(String sn, String autoSenseStatus, String carNumber, String crepCode, String keyName, String mobileMac, String mobileCode, String secretKey, String smartLockMac, String userId, String shareStatus) {
        this.sn = sn;
        this.autoSenseStatus = autoSenseStatus;
        this.carNumber = carNumber;
        this.crepCode = crepCode;
        this.keyName = keyName;
        this.mobileMac = mobileMac;
        this.mobileCode = mobileCode;
        this.secretKey = secretKey;
        this.smartLockMac = smartLockMac;
        this.userId = userId;
        this.shareStatus = shareStatus;
    }

    /**
     * The fields are package-private, so code in the same package can read or write them without
     * the accessors.
     */
    String sn;
    String autoSenseStatus;
    String carNumber;
    String crepCode;
    String keyName;
    String mobileMac;
    String mobileCode;
    String secretKey;
    String smartLockMac;
    String userId;
    String shareStatus;

    public String getAutoSenseStatus() {
        return autoSenseStatus;
    }

    public void setAutoSenseStatus(String autoSenseStatus) {
        this.autoSenseStatus = autoSenseStatus;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCrepCode() {
        return crepCode;
    }

    public void setCrepCode(String crepCode) {
        this.crepCode = crepCode;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getMobileMac() {
        return mobileMac;
    }

    public void setMobileMac(String mobileMac) {
        this.mobileMac = mobileMac;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSmartLockMac() {
        return smartLockMac;
    }

    public void setSmartLockMac(String smartLockMac) {
        this.smartLockMac = smartLockMac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    @Override
    public String toString() {
        // Builds name='value' pairs in a fixed order that starts with autoSenseStatus, puts sn
        // after smartLockMac and prints shareStatus under the label lockShareStatus. A null field
        // appears as 'null' inside the quotes, because StringBuilder.append writes null as that
        // text. For example, with only keyName set to A, the output begins
        // CarKeyRecpDataEntity{autoSenseStatus='null', carNumber='null', crepCode='null',
        // keyName='A'.
        StringBuilder sb = new StringBuilder();
        sb.append("CarKeyRecpDataEntity{");
        sb.append("autoSenseStatus='").append(autoSenseStatus).append('\'');
        sb.append(", carNumber='").append(carNumber).append('\'');
        sb.append(", crepCode='").append(crepCode).append('\'');
        sb.append(", keyName='").append(keyName).append('\'');
        sb.append(", mobileMac='").append(mobileMac).append('\'');
        sb.append(", mobileCode='").append(mobileCode).append('\'');
        sb.append(", secretKey='").append(secretKey).append('\'');
        sb.append(", smartLockMac='").append(smartLockMac).append('\'');
        sb.append(", sn='").append(sn).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", lockShareStatus='").append(shareStatus).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
