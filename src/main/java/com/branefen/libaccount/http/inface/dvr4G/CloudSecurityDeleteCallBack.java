/*
 * Callback pair: success takes no arguments, and failure receives an integer status code and a
 * message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 *
 * @role 删除
 */

public interface CloudSecurityDeleteCallBack {

    void onRequestCloudSecurityDeleteSuccess();

    void onRequestCloudSecurityDeleteFailure(int statusCode, String msg);
}
