/*
 * Receives a scene execution result as a plain string, or an error code and message.
 */
package com.branefen.libaccount.http.inface.scene;

/**
 * <功能详细描述>执行情景
 */
public interface ExecuteSceneCallBack {

    void onExecuteSceneSuccess(String object);

    void onExecuteSceneFailure(int errorCode, String msg);
}
