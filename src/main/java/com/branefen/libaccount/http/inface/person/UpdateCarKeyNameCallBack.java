/*
 * Signals a car key rename result: no payload on success, code and message otherwise.
 */
package com.branefen.libaccount.http.inface.person;

/**
 * 功    能: 获取修改车钥匙名回调
 */
public interface UpdateCarKeyNameCallBack {
    void onUpdateCarKeyNameSuccess();

    void onUpdateCarKeyNameFailure(int errorCode, String msg);
}
