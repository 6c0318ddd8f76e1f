/*
 * Extends Entry with two strings, a key and an SDK version; each is stored as set and returned
 * unchanged by its getter.
 */
package com.branefen.pushsdk.model;

public class LoginResult extends Entry{
    private String glsxkey;
    private String sdkVersion;

    public String getGlsxkey() {
        return glsxkey;
    }

    public void setGlsxkey(String glsxkey) {
        this.glsxkey = glsxkey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
