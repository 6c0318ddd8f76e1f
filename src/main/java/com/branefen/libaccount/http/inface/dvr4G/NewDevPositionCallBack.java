/*
 * Callback pair for NewDevPositionData; both methods declare throws Exception, so any caller must
 * catch or propagate checked exceptions.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.remote.NewDevPositionData;

public interface NewDevPositionCallBack {
    void onNewDevPositionSuccess(NewDevPositionData data) throws Exception;

    void onNewDevPositionFailure(int statusCode, String msg) throws Exception;
}
