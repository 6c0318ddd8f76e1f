/*
 * Reports the outcome: onSuccess gets a time string, and onFailed gets an int code and a message.
 */
package com.branefen.libaccount.http.entity.privacy;

/**
 * 获取隐私政策协议更新时间
 */
public interface PrivacyProtocolTimeCallback {

    void onSuccess(String protocolTime);

    void onFailed(int code, String message);
}
