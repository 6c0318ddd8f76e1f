/*
 * Callback pair: success receives a string parameter named url, and failure receives a status code
 * and a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 * Role: 回看视频地址回调接口
 */
public interface RemoteLookBackVideoUrlCallBack {

    void onRemoteLookBackVideoUrlSuccess(String url);

    void onRemoteLookBackVideoUrlFailure(int statusCode, String msg);
}
