/*
 * Receives a ShopAlipayEntity for an order repayment through Alipay, or an error code and message.
 */
package com.branefen.libaccount.http.inface.shop;

import com.branefen.libaccount.http.entity.shop.ShopAlipayEntity;

/**
 * 功    能: 获取订单补缴
 */
public interface GetOrderRepayAlipayCallBack {
    void onGetOrderRepayAlipaySuccess(ShopAlipayEntity shopAlipayEntity);

    void onGetOrderRepayAlipayFailure(int errorCode, String msg);
}
