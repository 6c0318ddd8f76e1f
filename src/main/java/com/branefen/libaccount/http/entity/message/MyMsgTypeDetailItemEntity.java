/*
 * Read-only counterpart of the four fields of MyMessageNewItemEntity plus an expandId string; no
 * setter or constructor here assigns them, and an unset messageType reads 0.
 */
package com.branefen.libaccount.http.entity.message;

import java.io.Serializable;

public class MyMsgTypeDetailItemEntity implements Serializable {

    private String title;
    private String content;
    private String sendTime;
    private int messageType;
    private String expandId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getExpandId() {
        return expandId;
    }
}
