/*
 * Success carries no data; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface CommintNicknameAndPicCallBack {
    void onCommitNickNameAndPicSuccess();

    void onCommitNickNameAndPicFailure(int errorCode, String errorMsg);
}
