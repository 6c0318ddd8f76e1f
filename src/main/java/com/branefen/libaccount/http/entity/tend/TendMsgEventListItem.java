/*
 * Serializable, read-only event record of three strings, returned as stored without any parsing;
 * nothing in this class assigns them.
 */
package com.branefen.libaccount.http.entity.tend;

import java.io.Serializable;

public class TendMsgEventListItem implements Serializable {

    private String expandId;
    /** yyyy-MM-dd HH:mm:ss */
    private String createTime;
    private String content;

    public String getExpandId() {
        return expandId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
