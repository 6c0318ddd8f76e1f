/*
 * Receives a TendMsgEventListEntity with the message event list, or an error code and message on
 * failure.
 */
package com.branefen.libaccount.http.inface.tend;

import com.branefen.libaccount.http.entity.tend.TendMsgEventListEntity;

/**
 * 功    能: 云盯车
 */
public interface TendGetMsgListCallBack {
    void onTendGetMsgListSuccess(TendMsgEventListEntity tendMsgEventList);

    void onTendGetMsgListFailure(int errorCode, String msg);
}
