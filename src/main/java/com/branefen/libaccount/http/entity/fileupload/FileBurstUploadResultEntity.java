/*
 * Plain holder for a fileDecode string, an int updateStatus and a file URL; unlike the wrappers
 * that hold it, it does not extend CommonEntity.
 */
package com.branefen.libaccount.http.entity.fileupload;

public class FileBurstUploadResultEntity {
    private String fileDecode;
    private int updateStatus;
    private String fileUrl;

    public String getFileDecode() {
        return fileDecode;
    }

    public void setFileDecode(String fileDecode) {
        this.fileDecode = fileDecode;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes, for example fileDecode='null', and
        // updateStatus prints 0 until it is set.
        return "FileBurstUploadResultEntity{" +
                "fileDecode='" + fileDecode + '\'' +
                ", updateStatus=" + updateStatus +
                ", fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
