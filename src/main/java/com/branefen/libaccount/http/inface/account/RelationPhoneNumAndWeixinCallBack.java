package com.branefen.libaccount.http.inface.account;

/**
 * Success hands on the mobile of the account that the WeChat account is now bound to.
 */
public interface RelationPhoneNumAndWeixinCallBack {

    void onRelationPhoneNumAndWeixinSuccess(String mobile);

    void onRelationPhoneNumAndWeixinFailure(int errorCode, String errorMsg);

}
