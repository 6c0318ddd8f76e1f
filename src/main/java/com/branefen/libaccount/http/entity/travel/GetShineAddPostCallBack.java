/*
 * Callback pair through which getShineAddPost reports the returned portrait URL or a code with a
 * message.
 */
package com.branefen.libaccount.http.entity.travel;

public interface GetShineAddPostCallBack {

    void onGetShineAddPostSuccess(String imgUrl);

    void onGetShineAddPostFailure(int code,String msg);
}
