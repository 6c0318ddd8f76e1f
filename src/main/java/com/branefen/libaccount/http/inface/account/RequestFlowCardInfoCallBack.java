/*
 * Success delivers one FlowCardInfoEntityitem; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.account;

import com.branefen.libaccount.http.entity.remote.FlowCardInfoEntityitem;

public interface RequestFlowCardInfoCallBack {

    void onRequestFlowCardInfoSuccess(FlowCardInfoEntityitem data);

    void onRequestFlowCardInfoFailure(int errorCode, String errorMsg);
}
