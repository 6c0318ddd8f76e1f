/*
 * Receives a TafficSubscriberDeleteResultEntity after a subscription is deleted, or an error code
 * and message on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.TafficSubscriberDeleteResultEntity;

public interface TrafficSubscriberDeleteCallBack {
    void onTrafficSubscriberDeleteSuccess(TafficSubscriberDeleteResultEntity subscriberDeleteResultEntity);

    void onTrafficSubscriberDeleteFailure(int errorCode, String msg);
}
