/*
 * Serializable holder for one sessionId string; with only a getter, code outside this package can
 * read the field but not set it.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class LoginAuthDataEntity implements Serializable {

    String sessionId;

    public String getSessionId() {
        return sessionId;
    }

}
