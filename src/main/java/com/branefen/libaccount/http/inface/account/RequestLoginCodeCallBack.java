/*
 * Login-code request callback: success carries no data, failure an int code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface RequestLoginCodeCallBack {
    void onRequestLoginCodeSuccess();

    void onRequestLoginCodeFailure(int errorCode, String errorMsg);
}
