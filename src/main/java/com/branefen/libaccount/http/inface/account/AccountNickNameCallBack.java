/*
 * Nickname update callback: success carries no data, failure an int code and message.
 */
package com.branefen.libaccount.http.inface.account;

public interface AccountNickNameCallBack {

    void onUpdateNicknameSuccess();

    void onUpdateNicknameFailure(int code, String errorMsg);
}
