/*
 * Receives a TafficSubscriberAddResultEntity after a subscription is added, or an error code and
 * message on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.TafficSubscriberAddResultEntity;

public interface TrafficSubscriberAddCallBack {
    void onTrafficSubscriberAddSuccess(TafficSubscriberAddResultEntity subscriberAddResultEntity);

    void onTrafficSubscriberAddFailure(int errorCode, String msg);
}
