/*
 * Extends CommonEntity with four read-only strings, among them accountId and sessionId; no setter
 * or constructor in this class assigns them, so each starts null.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class PwdLoginAccountEntity extends CommonEntity {

    private String accountId;
    private String key;
    private String mobile;
    private String sessionId;

    public String getAccountId() {
        return accountId;
    }

    public String getKey() {
        return key;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSessionId() {
        return sessionId;
    }
}
