/*
 * Callback pair: success receives channelId and appAccount strings, and failure receives a status
 * code and a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 * @role 远程直播回调接口
 */
public interface RemoteVideoLiveCallBack {

    void onRemoteVideoLiveSuccess(String channelId, String appAccount);

    void onRemoteVideoLiveFailure(int statusCode, String msg);
}
