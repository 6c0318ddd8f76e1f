/*
 * Receives a CommonAddressAddEntity after a common address is added, or an error code and message
 * on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.CommonAddressAddEntity;

/**
 * 功    能: 出行
 */
public interface TrafficCommonAddressAddCallBack {
    void onCommonAddressAddSuccess(CommonAddressAddEntity commonAddressAddEntity);

    void onCommonAddressAddFailure(int errorCode, String msg);
}
