/*
 * Receives a QuestAccessSivEntry plus a message on success, or an error code and message.
 */
package com.branefen.libaccount.http.inface.message;

import com.branefen.libaccount.http.entity.QuestAccessSivEntry;

/**
 * 功    能:   请求结果返回接口
 */
public interface RequestResultCallBack {

    void onSuccess(QuestAccessSivEntry object, String msg);

    void onFailure(int errorCode, String msg);
}
