/*
 * Extends the common code and message with four String fields: accountId, key, mobile and token.
 * Each has a getter and a setter, so an instance can be read after it is filled or built up field
 * by field. Unset fields stay null.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AccountEntity extends CommonEntity {

    private String accountId;
    private String key;
    private String mobile;
    private String token;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
