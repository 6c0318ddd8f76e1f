package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

/**
 * Stands in for the Aliyun VOD upload client interface (see VODUploadClientImpl).
 */
public interface VODUploadClient {
    void init(VODUploadCallback callback);

    void addFile(String filePath, VodInfo info);

    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);

    void start();

    void stop();
}
