/*
 * Adds one read-only string, mobile, to CommonEntity; no code here assigns it.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class MobileIsRegistedEntity extends CommonEntity {

    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
