/*
 * Callback pair: success receives a single string, and failure receives an integer status code and
 * a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 * Role:回看列表回调接口
 */
public interface RemoteLookBackListCallBack {

    void onRemoteLookBackListSuccess(String str);

    void onRemoteLookBackListFailure(int statusCode, String msg);
}
