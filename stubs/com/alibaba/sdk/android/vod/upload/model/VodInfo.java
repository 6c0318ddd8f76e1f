package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stands in for the Aliyun VOD media info of an upload (title, category); the stand-in's upload keeps
 * no media library, so the values are accepted and not kept.
 */
public class VodInfo {

    public void setTitle(String title) {
    }

    public void setCateId(int cateId) {
    }
}
