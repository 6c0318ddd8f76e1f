/*
 * Holds one message's fields, filled through setters and read back unchanged; no field is checked
 * or converted, so null and empty strings pass through as given.
 */
package com.branefen.pushsdk.model;

/**
 * One message's content, from the offline message details or from a message the server pushes.
 */
public class GetOffLineContentItem {
    private String msgId;
    private String msgTitle;
    private String msgContext;
    /**
     * The only numeric field; the others, the creation time included, are kept as strings.
     */
    private int msgType;
    private String msgCreateTime;
    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String msgAttribute;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContext() {
        return msgContext;
    }

    public void setMsgContext(String msgContext) {
        this.msgContext = msgContext;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgCreateTime() {
        return msgCreateTime;
    }

    public void setMsgCreateTime(String msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }

    public String getMsgAttribute() {
        return msgAttribute;
    }

    public void setMsgAttribute(String msgAttribute) {
        this.msgAttribute = msgAttribute;
    }
}
