/*
 * Receives an ArrayList of MyMsgTypeDetailItemEntity messages on success, or an error code and
 * message on failure.
 */
package com.branefen.libaccount.http.inface.message;

import com.branefen.libaccount.http.entity.message.MyMsgTypeDetailItemEntity;

import java.util.ArrayList;

/**
 * 功    能:    数据回调接口
 */
public interface MessageDataCallBack {

    void onRequestMessagesSuccess(ArrayList<MyMsgTypeDetailItemEntity> mSystemMsgs);

    void onRequestMessagesFailure(int errorCode, String msg);
}
