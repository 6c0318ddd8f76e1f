/*
 * Serializable model of one travel note: author, text, video URL, location and counters, plus a
 * like state kept as a Y/N string. The identity, content and location fields have only getters, so
 * after construction only the counters and the like state can be changed through methods. setThumb
 * and isThumb both go through thumbFlag.
 */
package com.branefen.libaccount.http.entity.travelnote;

import java.io.Serializable;

public class TravelNoteListItemEntity implements Serializable {

    private String id;
    private String accountId;
    private String userImg;
    private String nickName;
    private String content;
    private String videoUrl;
    /**
     * Longitude and latitude are kept as Strings, so callers must parse them before use and handle
     * null.
     */
    private String lng;
    private String lat;
    private String address;
    private int shareNum;
    private int thumbNum;
    private int commentNum;
    private String createdDate;
    private String updatedDate;
    private String thumbFlag;
    /**
     * isThumb() and setThumb() read and write thumbFlag, not this field.
     */
    private boolean isThumb;


    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Counters are the only numeric fields with setters; shareNum, thumbNum and commentNum can be
     * changed in place.
     */
    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getThumbNum() {
        return thumbNum;
    }

    public void setThumbNum(int thumbNum) {
        this.thumbNum = thumbNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }


    /**
     * Maps true to "Y" and false to "N", so a following isThumb() returns the same boolean.
     */
    public void setThumb(boolean isThumb) {
        this.setThumbFlag(isThumb ? "Y" : "N");
    }

    /**
     * True only for an exact "Y". A null flag, "N", or a lowercase "y" all give false.
     */
    public boolean isThumb() {
        return "Y".equals(thumbFlag) ? true : false;
    }

    public void setThumbFlag(String thumbFlag) {
        this.thumbFlag = thumbFlag;
    }

    /**
     * Prints the isThumb field, not the result of isThumb(), and leaves out commentNum and
     * thumbFlag.
     */
    @Override
    public String toString() {
        return "TravelNoteListItemEntity{" +
                "id='" + id + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userImg='" + userImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", content='" + content + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", address='" + address + '\'' +
                ", shareNum=" + shareNum +
                ", thumbNum=" + thumbNum +
                ", createdDate='" + createdDate + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                ", isThumb=" + isThumb +
                '}';
    }
}
