/*
 * Declares callbacks reporting whether a login receipt succeeded or failed.
 */
package com.branefen.pushsdk.iface;

public interface PushBackFace {
    //收到登录回执成功
    void LoginSuccess();
    //收到登录回执失败
    void LoginFail();
}
