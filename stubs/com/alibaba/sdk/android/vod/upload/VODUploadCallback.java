package com.alibaba.sdk.android.vod.upload;

/**
 * Stands in for the Aliyun VOD upload callback. The app hands one to VODUploadClient.init but overrides no
 * event of it anywhere, so the stand-in declares none.
 */
public abstract class VODUploadCallback {
}
