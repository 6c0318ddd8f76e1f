/*
 * Receives an ArrayList of MyMessageNewItemEntity items on success, or an error code and message
 * on failure.
 */
package com.branefen.libaccount.http.inface.message;

import com.branefen.libaccount.http.entity.message.MyMessageNewItemEntity;

import java.util.ArrayList;

/**
 * 功    能:    数据回调接口
 */
public interface NewMessageCallBack {

    void onRequestNewMessageSuccess(ArrayList<MyMessageNewItemEntity> myMessageNewItemEntities);

    void onRequestNewMessageFailure(int errorCode, String msg);
}
