/*
 * Receives a CommonAddressFixEntity after a common address fix request, or an error code and
 * message on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.CommonAddressFixEntity;

/**
 * 功    能: 出行
 */
public interface TrafficCommonAddressFixCallBack {
    void onCommonAddressFixSuccess(CommonAddressFixEntity commonAddressFixEntity);

    void onCommonAddressFixFailure(int errorCode, String msg);
}
