/*
 * Success passes the registration answer as a String; failure an int code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface MobileIsRegisteredCallBack {
    void onMobileIsRegisteredSuccess(String mobileIsRegistered);

    void onMobileIsRegisteredFailure(int errorCode, String errorMsg);
}
