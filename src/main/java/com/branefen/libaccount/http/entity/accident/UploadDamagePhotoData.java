/*
 * Holds two strings for an uploaded damage photo, fileDecode and fileUrl, stored and returned
 * exactly as given with no checks or conversion.
 */
package com.branefen.libaccount.http.entity.accident;

public class UploadDamagePhotoData {

    private String fileDecode;
    private String fileUrl;

    public void setFileDecode(String fileDecode) {
        this.fileDecode = fileDecode;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileDecode() {
        return fileDecode;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
