/*
 * Callback pair: success receives a DriverMemoryInfoAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.DriverMemoryInfoAPIEntity;

/**
 * Role:内存信息
 */
public interface DriverMemoryInfoCallBack {

    void onDriverMemoryInfoSuccess(DriverMemoryInfoAPIEntity entity);

    void onDriverMemoryInfoFailure(int statusCode, String msg);
}
