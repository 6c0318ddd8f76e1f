/*
 * Callback pair through which getCommand reports the response message, or a failure code with
 * text.
 */
package com.branefen.libaccount.http.entity.travel;

public interface ShineDoCommandCallBack {

    void onGetShineDoCommandSuccess(String data);

    void onGetShineDoCommandFailure(int code,String msg);
}
