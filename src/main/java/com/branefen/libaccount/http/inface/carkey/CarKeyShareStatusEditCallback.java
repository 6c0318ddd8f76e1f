/*
 * Success carries no data; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

public interface CarKeyShareStatusEditCallback {
    void onCarKeyShareStatusEditSuccess();

    void onCarKeyShareStatusEditFailure(int errorCode, String errorMsg);
}
