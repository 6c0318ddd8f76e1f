/*
 * Holds an int code and a String key as a mutable bean, each read and written only through its own
 * getter and setter.
 */
package com.branefen.pushsdk.model;

public class ForceExitEntry {
    private int chRstCode;
    private String chGlsxKey;

    public String getChGlsxKey() {
        return chGlsxKey;
    }

    public void setChGlsxKey(String chGlsxKey) {
        this.chGlsxKey = chGlsxKey;
    }

    public int getChRstCode() {
        return chRstCode;
    }

    public void setChRstCode(int chRstCode) {
        this.chRstCode = chRstCode;
    }
}
