/*
 * Receives the resulting thumb state as a boolean after an add or cancel, or an error code and
 * message.
 */
package com.branefen.libaccount.http.inface.travels;

/**
 * 功    能:    游记点赞,取消点赞 回调
 */
public interface TravelsThumbAddOrCancelCallBack {

    void onTravelsThumbAddOrCancelSuccess(boolean isThumb);

    void onTravelsThumbAddOrCancelFailure(int errorCode, String msg);
}
