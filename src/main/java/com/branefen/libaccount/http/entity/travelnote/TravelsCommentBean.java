package com.branefen.libaccount.http.entity.travelnote;

import java.io.Serializable;

/**
 * One comment of a travel note: its author's name and photo, its text and when it was made.
 */
public class TravelsCommentBean implements Serializable {
    private String userImg;
    private String nickName;
    private String content;
    private String createdDate;

    public String getUserImg() {
        return userImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
