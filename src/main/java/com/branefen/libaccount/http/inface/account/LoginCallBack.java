/*
 * Login callback: success carries no data, failure an int code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface LoginCallBack {

    void onLoginSuccess();

    void onLoginFailure(int errorCode, String errorMsg);
}
