/*
 * Callback pair: success receives a DriverDataReportAPIEntity, and failure receives an integer
 * status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.DriverDataReportAPIEntity;

/**
 * Role:数据上报
 */
public interface DriverDataReportCallBack {

    void onDriverDataReportSuccess(DriverDataReportAPIEntity entity);

    void onDriverDataReportFailure(int statusCode, String msg);
}
