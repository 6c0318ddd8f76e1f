/*
 * Mutable serializable record of one file, holding its name, type, path, size, an upload count and
 * the last operator. Each field has a getter and a setter, and no value is checked when it is set.
 */
package com.branefen.libaccount.http.entity.fileupload;

import java.io.Serializable;

public class FileInfo implements Serializable {

    private String fileName;
    private String fileType;
    /**
     * An int, so the size cannot exceed Integer.MAX_VALUE; like the other int fields it reads 0
     * when unset.
     */
    private int fileSize;
    private int fileUpSum;
    private int lastOperatorId;
    private String lastOperatorName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileUpSum() {
        return fileUpSum;
    }

    public void setFileUpSum(int fileUpSum) {
        this.fileUpSum = fileUpSum;
    }

    public int getLastOperatorId() {
        return lastOperatorId;
    }

    public void setLastOperatorId(int lastOperatorId) {
        this.lastOperatorId = lastOperatorId;
    }

    public String getLastOperatorName() {
        return lastOperatorName;
    }

    public void setLastOperatorName(String lastOperatorName) {
        this.lastOperatorName = lastOperatorName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
