/*
 * Receives a CommonAddressEntity with the stored common addresses, or an error code and message on
 * failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.CommonAddressEntity;

/**
 * 功    能: 出行
 */
public interface TrafficGetCommonAddressCallBack {
    void onGetCommonAddressSuccess(CommonAddressEntity commonAddressEntity);

    void onGetCommonAddressFailure(int errorCode, String msg);
}
