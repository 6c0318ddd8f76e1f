/*
 * Success carries a boolean flag; failure an int code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeyDeleteCallback {
    void onCarKeyDeleteSuccess(boolean isSuccess);

    void onCarKeyDeleteFailure(int errorCode, String errorMsg);
}
