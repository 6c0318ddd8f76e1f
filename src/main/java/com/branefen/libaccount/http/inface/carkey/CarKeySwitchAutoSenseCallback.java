/*
 * Success carries a boolean flag; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeySwitchAutoSenseCallback {

    void onCarKeySwitchAutoSenseSuccess(boolean isSuccess);

    void onCarKeySwitchAutoSenseFailure(int errorCode, String errorMsg);
}
