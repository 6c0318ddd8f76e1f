/*
 * Serializable, read-only record of four strings, such as uploadAddress and uploadAuth, that
 * getters return as stored; nothing in this class assigns them, so each starts null.
 */
package com.branefen.libaccount.http.entity.fileupload;

import java.io.Serializable;

public class ALiYunGetFileUpLoadTokenAndAddressEntity implements Serializable {

    private String imageUrl;
    private String uploadAddress;
    private String uploadAuth;
    private String videoId;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public String getUploadAuth() {
        return uploadAuth;
    }

    public String getVideoId() {
        return videoId;
    }
}
