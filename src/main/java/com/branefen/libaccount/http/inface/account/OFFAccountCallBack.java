/*
 * Success carries no data; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface OFFAccountCallBack {

    void onOFFAccountSuccess();

    void onOFFAccountFailure(int errorCode, String errorMsg);

}
