/*
 * Signals a sex update result: no data on success, code and message on failure.
 */
package com.branefen.libaccount.http.inface.person;

/**
 * 功    能: 获取更新性别数据
 */
public interface GetUpdataSexCallBack {
    void onGetUpdataSexSuccess();

    void onGetUpdataSexFailure(int errorCode, String msg);
}
