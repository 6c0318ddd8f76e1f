/*
 * Callback pair: success takes no arguments, and failure receives a status code and a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

public interface RequestDeviceSettingsResultCallBack {

    void onRequestSuccess();

    void onRequestFailure(int statusCode, String msg);
}
