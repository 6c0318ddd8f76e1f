/*
 * Callback pair: success receives a MediaGpsStaticsAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.MediaGpsStaticsAPIEntity;

/**
 * Role:GPS统计
 */
public interface MediaGpsStaticsCallBack {

    void onMediaGpsStaticsSuccess(MediaGpsStaticsAPIEntity entity);

    void onMediaGpsStaticsFailure(int statusCode, String msg);
}
