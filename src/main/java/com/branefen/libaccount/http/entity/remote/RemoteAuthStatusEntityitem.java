/*
 * Holds an iccid, an int status, an activation string and a message. These are the same first four
 * fields as FlowCardInfoEntityitem, without the expiry fields or toString.
 */
package com.branefen.libaccount.http.entity.remote;

public class RemoteAuthStatusEntityitem {

    private String iccid;
    /**
     * An int that defaults to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int realNameStatus;
    private String activatedtime;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getActivatedtime() {
        return activatedtime;
    }

    public void setActivatedtime(String activatedtime) {
        this.activatedtime = activatedtime;
    }
}
