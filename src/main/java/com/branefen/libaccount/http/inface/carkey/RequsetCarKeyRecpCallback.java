/*
 * Success delivers a single CarKeyRecpDataEntity, not a list; failure delivers an int error code
 * and message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

public interface RequsetCarKeyRecpCallback {
    void onCarKeyRecpSuccess(CarKeyRecpDataEntity carKeyRecpResult);

    void onCarKeyRecpFailure(int errorCode, String errorMsg);
}
