/*
 * Receives a WeiXinPayEntity for an order repayment, or an error code and message on failure.
 */
package com.branefen.libaccount.http.inface.shop;

import com.branefen.libaccount.http.entity.shop.WeiXinPayEntity;

/**
 * 功    能: 获取订单补缴
 */
public interface GetOrderRepayWeixinCallBack {
    void onGetOrderRepayWeixinSuccess(WeiXinPayEntity weiXinPayEntity);

    void onGetOrderRepayWeixinFailure(int errorCode, String msg);
}
