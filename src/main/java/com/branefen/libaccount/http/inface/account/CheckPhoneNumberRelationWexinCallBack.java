/*
 * Success reports only an int status code; failure an int error code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface CheckPhoneNumberRelationWexinCallBack {
    void onCheckPhoneNumberRelationWexinSuccess(int statusCode);

    void onCheckPhoneNumberRelationWexinFailure(int errorCode, String errorMsg);

}
