/*
 * Receives a PersonInfoDetailEntity on success, or an error code and message on failure.
 */
package com.branefen.libaccount.http.inface.person;

import com.branefen.libaccount.http.entity.person.PersonInfoDetailEntity;

/**
 * 功    能: 获取个人详细信息
 */
public interface GetPersionInfoDetailCallBack {
    void onGetPersionInfoDetailSuccess(PersonInfoDetailEntity personInfoDetailEntity);

    void onGetPersionInfoDetailFailure(int errorCode, String msg);
}
