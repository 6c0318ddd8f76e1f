/*
 * Success delivers a List of CarKeyRecpDataEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

import java.util.List;

public interface CarKeyInfoCallback {
    void onCarKeyInfoSuccess(List<CarKeyRecpDataEntity> resultEntityList);

    void onCarKeyInfoFailure(int errorCode, String errorMsg);
}
