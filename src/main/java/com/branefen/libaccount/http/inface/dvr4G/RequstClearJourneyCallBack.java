/*
 * Callback pair: success takes no arguments, and failure receives an integer status code and a
 * message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

/**
 * Role:清除行程记录
 */
public interface RequstClearJourneyCallBack {

    void onRequestClearJourneySuccess();

    void onRequestClearJourneyFailure(int statusCode, String msg);
}
