/*
 * Callback pair: success receives one string result, and failure receives a status code and a
 * message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 *
 * @role 保存
 */

public interface CloudSecuritySaveCallBack {

    void onRequestCloudSecuritySaveSuccess(String str);

    void onRequestCloudSecuritySaveFailure(int statusCode, String msg);
}
