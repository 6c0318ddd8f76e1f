/*
 * Success delivers the head picture string; failure an int code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface AccountHeadIconCallBack {

    void onUpdateHeadIconSuccess(String headPic);

    void onUpdateHeadIconFailure(int code, String errorMsg);
}
