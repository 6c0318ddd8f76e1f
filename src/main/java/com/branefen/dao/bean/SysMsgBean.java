/*
 * ORMLite maps each field to a column of SYS_MSG, and the database assigns _id when a row is
 * created. A message keeps its type, state, text, time, url and place along with the user and
 * device it belongs to, all filled through the setters before it is stored.
 */
package com.branefen.dao.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 系统消息模型; MSG_TYPE 2 and 4 are the DVR's captured pictures and videos.
 */
@DatabaseTable(tableName = "SYS_MSG")
public class SysMsgBean {
    /**
     * Filled in by the database on insert, and 0 before that.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "MSG_TYPE")
    private int msgType;
    @DatabaseField(columnName = "MSG_STATE")
    private int msgState;
    @DatabaseField(columnName = "MSG_CONTENT")
    private String msgContent;
    /**
     * Stored as text, in whatever form the caller sets.
     */
    @DatabaseField(columnName = "MSG_TIME")
    private String msgTime;
    @DatabaseField(columnName = "MSG_URL")
    private String msgUrl;
    @DatabaseField(columnName = "USER_ID")
    private String userId;
    @DatabaseField(columnName = "DEVICE_SN")
    private String deviceSn;
    @DatabaseField(columnName = "POSITION")
    private String position;

    /**
     * ORMLite builds each row it reads through this no-argument constructor.
     */
    public SysMsgBean() {
    }

    @Override
    public String toString() {
        // userId is left out of this text.
        return "SysMsgBean{id=" + id + ", msgType=" + msgType + ", msgState=" + msgState
                + ", msgContent='" + msgContent + "', msgTime='" + msgTime + "', msgUrl='" + msgUrl
                + "', deviceSn='" + deviceSn + "', position='" + position + "'}";
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
