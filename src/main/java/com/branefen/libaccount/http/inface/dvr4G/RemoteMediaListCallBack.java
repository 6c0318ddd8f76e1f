/*
 * Callback pair: success receives a RemoteMediaListAPIEntity together with an int currentPage, and
 * failure receives a status code and message.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.RemoteMediaListAPIEntity;

public interface RemoteMediaListCallBack {

    void onRemoteMediaListSuccess(RemoteMediaListAPIEntity entity, int currentPage);

    void onRemoteMediaListFailure(int statusCode, String msg);
}
