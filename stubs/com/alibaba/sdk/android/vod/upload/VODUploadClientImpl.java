package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.VodInfo;

/**
 * Stands in for the Aliyun VOD upload client. The upload service is not here, and the app never gives the
 * client an upload address or auth nor listens for any upload event, so the stand-in uploads nothing:
 * files are accepted and start and stop change nothing.
 */
public class VODUploadClientImpl implements VODUploadClient {

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
    }

    @Override
    public void addFile(String filePath, VodInfo info) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
