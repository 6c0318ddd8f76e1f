package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stands in for the Aliyun VOD upload client's file entry: the file and the auth and address set for it.
 */
public class UploadFileInfo {
    final String filePath;
    public String uploadAuth;
    public String uploadAddress;

    public UploadFileInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
