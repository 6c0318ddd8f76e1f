package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

/**
 * Stands in for the Aliyun VOD upload callback: the events of a file's upload, called on the client's
 * upload thread. The app sets the file's upload auth and address in onUploadStarted.
 */
public abstract class VODUploadCallback {

    public void onUploadStarted(UploadFileInfo info) {
    }

    public void onUploadSucceed(UploadFileInfo info) {
    }

    public void onUploadFailed(UploadFileInfo info, String code, String message) {
    }
}
