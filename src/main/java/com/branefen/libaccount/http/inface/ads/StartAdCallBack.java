/*
 * Deprecated, as are both methods: success passes an image URL string, failure an int code and
 * message.
 */
package com.branefen.libaccount.http.inface.ads;

@Deprecated
public interface StartAdCallBack {
    @Deprecated
    void onRequestStartAdSuccess(String imgUrl);

    @Deprecated
    void onRequestStartAdFailure(int errorCode, String errorMsg);
}
