/*
 * Callback pair: success receives a DriverVideoInfoAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.DriverVideoInfoAPIEntity;

/**
 * Role:视频信息
 */
public interface DriverVideoInfoCallBack {

    void onDriverVideoInfoSuccess(DriverVideoInfoAPIEntity entity);

    void onDriverVideoInfoFailure(int statusCode, String msg);
}
