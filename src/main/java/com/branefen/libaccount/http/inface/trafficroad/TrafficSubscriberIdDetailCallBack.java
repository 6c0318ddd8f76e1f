/*
 * Receives one TafficSubscriberListEntityItem with a single subscription's details, or an error
 * code and message on failure.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;

/**
 * 功    能: 订阅id详细信息
 */
public interface TrafficSubscriberIdDetailCallBack {
    void onGetSubscriberIdDetailSuccess(TafficSubscriberListEntityItem tafficSubscriberListEntityItem);

    void onGetSubscriberIdDetailFailure(int errorCode, String msg);
}
