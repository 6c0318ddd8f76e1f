/*
 * Serializable pair of an int pid, 0 when unset, and a province string, both read-only.
 */
package com.branefen.libaccount.http.entity.person;

import java.io.Serializable;

public class ProvinceEntityItem implements Serializable {

    private int pid;
    private String province;

    public int getPid() {
        return pid;
    }

    public String getProvince() {
        return province;
    }
}
