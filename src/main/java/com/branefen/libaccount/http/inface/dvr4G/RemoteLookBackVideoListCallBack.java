/*
 * Callback pair: success receives a RemoteLookBackListAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.RemoteLookBackListAPIEntity;

/**
 * @role 远程回看接口回调
 */
public interface RemoteLookBackVideoListCallBack {

    void onRemoteLookBackVideoListSuccess(RemoteLookBackListAPIEntity entity);

    void onRemoteLookBackVideoListFailure(int statusCode, String msg);
}
