/*
 * Callback pair: success receives a RemoteAuthStatusEntityitem in a parameter named str, and
 * failure receives a status code and a message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.RemoteAuthStatusEntityitem;

/**
 * Role:获取授权状态
 */
public interface RequstAuthStatusCallBack {

    void onRequestAuthStatusSuccess(RemoteAuthStatusEntityitem str);

    void onRequestAuthStatusFailure(int statusCode, String msg);
}
