/*
 * Success delivers a List of MobileCarKeyStateEntity; failure delivers an int error code and
 * message.
 */
package com.branefen.libaccount.http.inface.carkey;

import com.branefen.libaccount.http.entity.acountdata.MobileCarKeyStateEntity;

import java.util.List;

public interface RequestMobileCarKeyStateListCallback {
    void onMobileCarKeyStateListSuccess(List<MobileCarKeyStateEntity> mobileCarkeyStateResult);

    void onMobileCarKeyStateListFailure(int errorCode, String errorMsg);
}
