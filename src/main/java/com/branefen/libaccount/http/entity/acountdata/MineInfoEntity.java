/*
 * Serializable holder of a nickname and a user id, both Strings and exposed through getters only.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class MineInfoEntity implements Serializable {

    private String nickName;
    private String userId;

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }
}
