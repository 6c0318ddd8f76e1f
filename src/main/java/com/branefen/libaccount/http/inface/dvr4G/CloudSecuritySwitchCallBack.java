/*
 * Callback pair: success takes no arguments, and failure receives an integer status code and a
 * message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 *
 * @role 开启关闭接口
 */

public interface CloudSecuritySwitchCallBack {

    void onRequestCloudSecuritySwitchSuccess();

    void onRequestCloudSecuritySwitchFailure(int statusCode, String msg);
}
