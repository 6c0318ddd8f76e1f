/*
 * Receives the subscription list as an ArrayList of TafficSubscriberListEntityItem, the same item
 * type the detail callback uses, or an error code and message.
 */
package com.branefen.libaccount.http.inface.trafficroad;

import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;

import java.util.ArrayList;

/**
 * 功    能: 订阅列表
 */
public interface TrafficSubscriberListCallBack {
    void onTrafficSubscriberListSuccess(ArrayList<TafficSubscriberListEntityItem> eventItemList);

    void onTrafficSubscriberListFailure(int errorCode, String msg);
}
