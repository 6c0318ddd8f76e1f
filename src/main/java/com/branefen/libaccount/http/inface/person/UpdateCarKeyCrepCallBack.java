/*
 * Signals a car key Crep sync result: no payload on success, code and message otherwise.
 */
package com.branefen.libaccount.http.inface.person;

/**
 * 功    能: 修改车钥匙同步
 */
public interface UpdateCarKeyCrepCallBack {
    void onUpdateCarKeyCrepSuccess();

    void onUpdateCarKeyCrepFailure(int errorCode, String msg);
}
