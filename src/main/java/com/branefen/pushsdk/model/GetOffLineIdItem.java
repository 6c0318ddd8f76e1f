package com.branefen.pushsdk.model;

/**
 * The id of one message held by the server, as listed in the offline message reply.
 */
public class GetOffLineIdItem {
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
