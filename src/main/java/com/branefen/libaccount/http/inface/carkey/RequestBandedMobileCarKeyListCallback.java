/*
 * Success delivers a List of CarKeyRecpDataEntity, the same type as the key info callback; failure
 * an int code and message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

import java.util.List;

public interface RequestBandedMobileCarKeyListCallback {
    void onBandedMobileCarKeyListSuccess(List<CarKeyRecpDataEntity> existBandedMobileCarkeyEntityResult);

    void onBandedMobileCarKeyListFailure(int errorCode, String errorMsg);
}
