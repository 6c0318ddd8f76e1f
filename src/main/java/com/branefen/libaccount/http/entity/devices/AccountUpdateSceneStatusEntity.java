/*
 * Extends CommonEntity with one read-only AccountUpdateSceneStatusItem payload, the same payload
 * type that AccountExecuteSceneEntity uses.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AccountUpdateSceneStatusEntity extends CommonEntity {

    public AccountUpdateSceneStatusItem getData() {
        return data;
    }

    private AccountUpdateSceneStatusItem data;
}
