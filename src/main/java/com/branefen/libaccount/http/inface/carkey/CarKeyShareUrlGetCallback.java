/*
 * Success delivers a CarKeyShareUrlGetEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.devices.CarKeyShareUrlGetEntity;

public interface CarKeyShareUrlGetCallback {
    void onCarKeyShareUrlGetSuccess(CarKeyShareUrlGetEntity carKeyShareUrlGetEntity);

    void onCarKeyShareUrlGetFailure(int errorCode, String errorMsg);
}
