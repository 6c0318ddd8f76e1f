/*
 * Success passes seven profile values separately, with sex, userType and privilege as ints.
 */
package com.branefen.libaccount.http.inface.account;

public interface AccountInfoCallBack {
    void onAccountInfoSuccess(String headPic, String accountID, String realName, int sex, String birthday, int userType, int privilege);

    void onAccountInfoFailure(int code, String errorMsg);
}
