/*
 * Holds one card record: an iccid, two int status values, two strings and a long expireTime. Each
 * field has a plain getter and setter, and toString prints every field on one line.
 */
package com.branefen.libaccount.http.entity.remote;

public class FlowCardInfoEntityitem {

    private String iccid;
    private int realNameStatus;
    private String activatedtime;
    private String msg;
    private int expireStatus;
    /**
     * The only long field here, and it defaults to 0 when never set.
     */
    private long expireTime;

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

    public int getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(int expireStatus) {
        this.expireStatus = expireStatus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        // Joins all six fields in declaration order and prints null strings as null inside the
        // quotes. For example, iccid "A" and realNameStatus 1 with nothing else set gives
        // FlowCardInfoEntityitem{iccid='A', realNameStatus=1, activatedtime='null', msg='null',
        // expireStatus=0, expireTime='0'}.
        return "FlowCardInfoEntityitem{" +
                "iccid='" + iccid + '\'' +
                ", realNameStatus=" + realNameStatus +
                ", activatedtime='" + activatedtime + '\'' +
                ", msg='" + msg + '\'' +
                ", expireStatus=" + expireStatus +
                ", expireTime='" + expireTime + '\'' +
                '}';
    }
}
