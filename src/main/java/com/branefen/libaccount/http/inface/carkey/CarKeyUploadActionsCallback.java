/*
 * Success carries no data; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeyUploadActionsCallback {
    void onCarKeyUploadActionsSuccess();

    void onCarKeyUploadActionsFailure(int errorCode, String errorMsg);
}
