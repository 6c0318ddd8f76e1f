/*
 * Callback pair: success receives a single string, and failure receives an integer status code and
 * a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 * @role 获取视频操作回调接口
 */
public interface RemoteVideoOperateCallBack {

    void onRemoteVideoOperateSuccess(String str);

    void onRemoteVideoOperateFailure(int statusCode, String msg);
}
