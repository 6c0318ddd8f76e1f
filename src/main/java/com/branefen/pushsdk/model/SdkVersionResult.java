/*
 * Extends Entry with five fields, two ints and three strings, each stored and returned unchanged
 * through a getter and setter pair. There is no validation: until a setter runs, the ints read as
 * 0 and the strings as null. Two getters keep the lower-case first letter of their field names,
 * getnType and getnForce.
 */
package com.branefen.pushsdk.model;

public class SdkVersionResult extends Entry {

    private int nType;
    private String chVerNo;
    private int nForce;
    private String chAddr;
    private String chDescr;

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public String getChVerNo() {
        return chVerNo;
    }

    public void setChVerNo(String chVerNo) {
        this.chVerNo = chVerNo;
    }

    public int getnForce() {
        return nForce;
    }

    public void setnForce(int nForce) {
        this.nForce = nForce;
    }

    public String getChAddr() {
        return chAddr;
    }

    public void setChAddr(String chAddr) {
        this.chAddr = chAddr;
    }

    public String getChDescr() {
        return chDescr;
    }

    public void setChDescr(String chDescr) {
        this.chDescr = chDescr;
    }
}
