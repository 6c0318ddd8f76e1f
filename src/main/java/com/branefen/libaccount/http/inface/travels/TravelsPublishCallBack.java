/*
 * Signals a travel note publish: no data on success, error code and message on failure.
 */
package com.branefen.libaccount.http.inface.travels;

public interface TravelsPublishCallBack {

    void onTravelsPublishSuccess();

    void onTravelsPublishFailure(int errorCode, String msg);
}
