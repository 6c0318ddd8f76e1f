/*
 * Callback pair: success receives a MediaGpsRecordAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.MediaGpsRecordAPIEntity;

/**
 * Role:GPS记录查询
 */
public interface MediaGpsRecordCallBack {

    void onMediaGpsRecordSuccess(MediaGpsRecordAPIEntity entity);

    void onMediaGpsRecordFailure(int statusCode, String msg);
}
