/*
 * Success carries a boolean flag; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeyUploadActionCallback {
    void onCarKeyUploadActionSuccess(boolean isSuccess);

    void onCarKeyUploadActionFailure(int errorCode, String errorMsg);
}
