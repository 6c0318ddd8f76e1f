package com.branefen.libaccount.http.inface.account;

/**
 * Success returns a message String even though the operation has no other result value.
 */
public interface RelationPhoneNumAndWeixinCallBack {

    void onRelationPhoneNumAndWeixinSuccess(String msg);

    void onRelationPhoneNumAndWeixinFailure(int errorCode, String errorMsg);

}
