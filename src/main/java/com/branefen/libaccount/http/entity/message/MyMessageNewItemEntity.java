/*
 * Mutable serializable message record with a title, content, send time and type, each behind a
 * getter and a setter. sendTime stays a String, so any date parsing is up to callers, and an unset
 * messageType reads 0.
 */
package com.branefen.libaccount.http.entity.message;

import java.io.Serializable;

public class MyMessageNewItemEntity implements Serializable {

    private String title;
    private String content;
    private String sendTime;
    private int messageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
