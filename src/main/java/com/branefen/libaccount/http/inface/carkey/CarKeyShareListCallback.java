/*
 * Success delivers a CarKeyShareListEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.devices.CarKeyShareListEntity;

public interface CarKeyShareListCallback {
    void onCarKeyShareListSuccess(CarKeyShareListEntity carKeyShareListEntity);

    void onCarKeyShareListFailure(int errorCode, String errorMsg);
}
