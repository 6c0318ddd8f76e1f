/*
 * Mutable bean with the same two fields as ForceExitEntry, an int code and a String key, each
 * reached by getter and setter.
 */
package com.branefen.pushsdk.model;

public class ForceOffLineData {
    private int chRstCode;
    private String chGlsxKey;

    public int getChRstCode() {
        return chRstCode;
    }

    public void setChRstCode(int chRstCode) {
        this.chRstCode = chRstCode;
    }

    public String getChGlsxKey() {
        return chGlsxKey;
    }

    public void setChGlsxKey(String chGlsxKey) {
        this.chGlsxKey = chGlsxKey;
    }
}
