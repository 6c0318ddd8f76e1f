/*
 * Three no-argument notifications for login success, login failure and logout; none carries a code
 * or message.
 */
package com.branefen.libaccount.http.inface.account;

public interface ILoginBaseObserver {

    void loginSuccess();

    void loginFailure();

    void logout();

}
