/*
 * Signals an account city update: no data on success, code and message on failure.
 */
package com.branefen.libaccount.http.inface.person;

/**
 * 功    能: 更新用户城市
 */
public interface UpdataAccountCityCallBack {
    void onUpdataAccountCitySuccess();

    void onUpdataAccountCityFailure(int errorCode, String msg);
}
