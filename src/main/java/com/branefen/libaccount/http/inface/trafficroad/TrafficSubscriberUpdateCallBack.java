/*
 * Receives a TafficSubscriberUpdateResultEntity after a subscription is updated, or an error code
 * and message on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.TafficSubscriberUpdateResultEntity;

/**
 * 功    能: 出行
 */
public interface TrafficSubscriberUpdateCallBack {
    void onTrafficSubscriberUpdateSuccess(TafficSubscriberUpdateResultEntity subscriberUpdateResultEntity);

    void onTrafficSubscriberUpdateFailure(int errorCode, String msg);
}
