/*
 * Serializable, read-only record of five strings, such as sn, mediaId and url, plus an int
 * reportReason that reads 0 when unset; no setter or constructor here assigns any of them.
 */
package com.branefen.libaccount.http.entity.msg;

import java.io.Serializable;

public class PushJlySysMsgBean implements Serializable {

    private String sn;
    private String address;
    private String createTime;
    private String mediaId;
    private int reportReason;
    private String url;

    public String getSn() {
        return sn;
    }

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getReportReason() {
        return reportReason;
    }

    public String getUrl() {
        return url;
    }
}
