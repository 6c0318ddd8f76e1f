/*
 * Receives a scene status update result as a plain string, or an error code and message.
 */
package com.branefen.libaccount.http.inface.scene;

/**
 * <功能详细描述>更新情景状态
 */
public interface UpdateSceneStatusCallBack {

    void onUpdateSceneStatusSuccess(String object);

    void onUpdateSceneStatusFailure(int errorCode, String msg);
}
