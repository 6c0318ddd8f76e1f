/*
 * Serializable pair of strings for one mobile key state, autoSenseStatus and mobileBlueMac, both
 * package-private and set or read without validation.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class MobileCarKeyStateEntity implements Serializable {
    /**
     * Kept as a String, so any status value received is held as text and never mapped to a fixed
     * set.
     */
    String autoSenseStatus;
    String mobileBlueMac;

    public String getAutoSenseStatus() {
        return autoSenseStatus;
    }

    public void setAutoSenseStatus(String autoSenseStatus) {
        this.autoSenseStatus = autoSenseStatus;
    }

    public String getMobileBlueMac() {
        return mobileBlueMac;
    }

    public void setMobileBlueMac(String mobileBlueMac) {
        this.mobileBlueMac = mobileBlueMac;
    }
}
