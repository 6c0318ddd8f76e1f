/*
 * Adds one read-only string, groupId, to CommonEntity; nothing here assigns it.
 */
package com.branefen.libaccount.http.entity.cloudsecutiry;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CloudSecuritySaveEntity extends CommonEntity {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
