/*
 * Callback pair: success receives a MediaGpsDateListEntity, and failure receives an integer status
 * code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.MediaGpsDateListEntity;

/**
 * Role:GPS数据日期列表查询
 */
public interface MediaGpsDateListCallBack {

    void onMediaGpsDateListSuccess(MediaGpsDateListEntity entity);

    void onMediaGpsDateListFailure(int statusCode, String msg);
}
