/*
 * Serializable holder of a single read-only result string, null until assigned.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class AccountUpdateSceneStatusItem implements Serializable {

    private String result;

    public String getResult() {
        return result;
    }
}
