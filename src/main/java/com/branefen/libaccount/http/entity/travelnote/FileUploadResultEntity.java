/*
 * Plain holder for two strings from an upload result, fileDecode and fileUrl; each stays null
 * until it is set, and nothing here checks either one.
 */
package com.branefen.libaccount.http.entity.travelnote;

public class FileUploadResultEntity {

    private String fileDecode;
    private String fileUrl;

    public String getFileDecode() {
        return fileDecode;
    }

    public void setFileDecode(String fileDecode) {
        this.fileDecode = fileDecode;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
