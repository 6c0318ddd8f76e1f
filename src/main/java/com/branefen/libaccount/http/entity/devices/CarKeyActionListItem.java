/*
 * Records one key action as three Strings: createTime, crepCode and keyCommand. The class also
 * defines String constants for command codes "1" to "8". Instances come from either constructor or
 * from the setters, and toString prints all three fields.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class CarKeyActionListItem implements Serializable {
    String createTime;
    String crepCode;
    String keyCommand;

    /**
     * These codes are Strings, so comparing them with keyCommand needs equals; == compares
     * references.
     */
    public static final String    CMD_ID_OPEN_LOCK = "1";  //开锁
    public static final String    CMD_ID_CLOSE_LOCK = "2"; //关锁
    public static final String    CMD_ID_OPEN_TAIL_BOX = "3";//打开尾箱
    public static final String    CMD_ID_FIND_CAR = "4"; //寻车
    public static final String    CMD_ID_OPEN_AUTOSENSE_NEAR = "5";//近距离感应开锁
    public static final String    CMD_ID_OPEN_AUTOSENSE_MID = "6";//中距离感应开锁
    public static final String    CMD_ID_OPEN_AUTOSENSE_FAR = "7";//远距离感应开锁
    public static final String    CMD_ID_OPEN_AUTOSENSE_OFF = "8";//关闭感应开锁

    /**
     * This constructor leaves all three fields null.
     */
    public CarKeyActionListItem(){

    }

    public CarKeyActionListItem(String createTime, String crepCode, String keyCommand) {
        this.createTime = createTime;
        this.crepCode = crepCode;
        this.keyCommand = keyCommand;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCrepCode() {
        return crepCode;
    }

    public void setCrepCode(String crepCode) {
        this.crepCode = crepCode;
    }

    public String getKeyCommand() {
        return keyCommand;
    }

    public void setKeyCommand(String keyCommand) {
        this.keyCommand = keyCommand;
    }

    @Override
    public String toString() {
        // Builds a line such as {createTime='t', crepCode='c', keyCommand='1'}. A null field
        // prints as 'null' inside the quotes.
        return "{" +
                "createTime='" + createTime + '\'' +
                ", crepCode='" + crepCode + '\'' +
                ", keyCommand='" + keyCommand + '\'' +
                '}';
    }
}
