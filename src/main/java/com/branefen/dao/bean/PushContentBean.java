package com.branefen.dao.bean;

/**
 * 推送消息内容, parsed with Gson from the push message's JSON; type tells what value holds (a url, an id).
 */
public class PushContentBean {
    private String msgId;
    private String type;
    private String pushType;
    private String content;
    private String value;

    @Override
    public String toString() {
        return "PushContentBean{msgId='" + msgId + "', type='" + type + "', pushType='" + pushType
                + "', content='" + content + "', value='" + value + "'}";
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public String getPushType() {
        return pushType;
    }

    public String getContent() {
        return content;
    }

    public String getValue() {
        return value;
    }
}
