/*
 * Success carries no data; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeyShareSwitchEditCallback {
    void onCarKeyShareSwitchEditSuccess();

    void onCarKeyShareSwitchEditFailure(int errorCode, String errorMsg);
}
