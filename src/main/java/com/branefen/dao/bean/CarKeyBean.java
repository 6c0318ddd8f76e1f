/*
 * Maps one Bluetooth car-key record to the ORMLite table BLE_CAR_KEY, with every column stored as
 * a string and the serial number sn as the primary key. ORMLite builds rows through the
 * no-argument constructor and fills the annotated fields. Callers build rows through the full
 * constructor or the setters. The public COLUMN_ constants repeat the annotation column names, so
 * query code can name columns without retyping the strings.
 */
package com.branefen.dao.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 智能车钥匙模型
 *
 */
@DatabaseTable(tableName = "BLE_CAR_KEY")
public class CarKeyBean {

    /**
     * Not annotated with DatabaseField, so it is never written to or read from the table.
     */
    private final String TAG = CarKeyBean.class.getSimpleName();

    /**
     * The annotations can refer to the COLUMN_ constants declared further down because they are
     * compile-time constants. Renaming a constant's value renames the table column and breaks
     * existing stored rows.
     */
    @DatabaseField(columnName = COLUMN_AUTO_SENSE_STATUS, dataType = DataType.STRING)
    private String autoSenseStatus;

    @DatabaseField(columnName = COLUMN_CAR_NUMBER, dataType = DataType.STRING)
    private String carNumber;

    @DatabaseField(columnName = COLUMN_CREP_CODE, dataType = DataType.STRING)
    private String crepCode;

    @DatabaseField(columnName = COLUMN_KEY_NAME, dataType = DataType.STRING)
    private String keyName;//       车钥匙蓝牙名称

    @DatabaseField(columnName = COLUMN_MOBILE_CODE, dataType = DataType.STRING)
    private String mobileCode;//    手机蓝牙检测码

    @DatabaseField(columnName = COLUMN_MOBILE_MAC, dataType = DataType.STRING)
    private String mobileMac;//     手机蓝牙MAC

    @DatabaseField(columnName = COLUMN_SECRET_KEY, dataType = DataType.STRING)
    private String secretKey;

    @DatabaseField(columnName = COLUMN_SMART_LOCK_MAC, dataType = DataType.STRING)
    private String smartLockMac;//  智能车钥匙MAC

    /**
     * sn is the row identity: it must be non-null, and ORMLite's id-based lookups, updates and
     * deletes match on it. Storing a second row with the same sn violates the key rather than
     * adding a record.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_SN, dataType = DataType.STRING, id = true, unique = true)
    private String sn;

    @DatabaseField(columnName = COLUMN_USER_ID, dataType = DataType.STRING)
    private String userId;

    @DatabaseField(columnName = COLUMN_LOCK_SHARE_STATUS, dataType = DataType.STRING)
    private String lockShareStatus;

    /**
     * Each value here must stay equal to the matching columnName above, because queries built with
     * these names run against the columns the annotations created.
     */
    public static final String COLUMN_SN = "SN";
    public static final String COLUMN_AUTO_SENSE_STATUS = "AUTO_SENSE_STATUS";
    public static final String COLUMN_CAR_NUMBER = "CAR_NUMBER";
    public static final String COLUMN_CREP_CODE = "CREP_CODE";
    public static final String COLUMN_KEY_NAME = "KEY_NAME";
    public static final String COLUMN_MOBILE_CODE = "MOBILE_CODE";
    public static final String COLUMN_MOBILE_MAC = "MOBILE_MAC";
    public static final String COLUMN_SECRET_KEY = "SECRET_KEY";
    public static final String COLUMN_SMART_LOCK_MAC = "SMART_LOCK_MAC";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_LOCK_SHARE_STATUS = "LOCK_SHARE_STATUS";

    /**
     * Used by ORMLite when it turns a query result into an object; removing it breaks reading rows
     * back.
     */
    public CarKeyBean(){}

    /**
     * The parameters are all Strings in an order that differs from the toString order. Swapped
     * arguments still compile and silently store values in the wrong columns.
     */
    public CarKeyBean(String autoSenseStatus, String carNumber, String crepCode,
                      String keyName, String mobileCode, String mobileMac,
                      String secretKey, String smartLockMac, String sn,
                      String userId,String lockShareStatus) {
        this.autoSenseStatus = autoSenseStatus;
        this.carNumber = carNumber;
        this.crepCode = crepCode;
        this.keyName = keyName;
        this.mobileCode = mobileCode;
        this.mobileMac = mobileMac;
        this.secretKey = secretKey;
        this.smartLockMac = smartLockMac;
        this.sn = sn;
        this.userId = userId;
        this.lockShareStatus = lockShareStatus;
    }

    @Override
    public String toString() {
        // Prints all eleven persisted fields, secretKey included.
        return "CarKeyBean{" +
                ", sn='" + sn + '\'' +
                ", crepCode='" + crepCode + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", smartLockMac='" + smartLockMac + '\'' +
                ", mobileCode='" + mobileCode + '\'' +
                ", mobileMac='" + mobileMac + '\'' +
                ", carNumber='" + carNumber + '\'' +
                ", keyName='" + keyName + '\'' +
                ", userId='" + userId + '\'' +
                ", autoSenseStatus='" + autoSenseStatus + '\'' +
                ", lockShareStatus='" + lockShareStatus + '\'' +
                '}';
    }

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

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getMobileMac() {
        return mobileMac;
    }

    public void setMobileMac(String mobileMac) {
        this.mobileMac = mobileMac;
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

    /**
     * Changing sn changes which row an id-based update or delete will target.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLockShareStatus() {
        return lockShareStatus;
    }

    public void setLockShareStatus(String lockShareStatus) {
        this.lockShareStatus = lockShareStatus;
    }
}
