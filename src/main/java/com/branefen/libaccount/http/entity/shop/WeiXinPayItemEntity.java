/*
 * Serializable, read-only record of seven values: six strings, among them prepayid, noncestr and
 * sign, and a timestamp held as a long that reads 0 when unset. Nothing in this class assigns
 * them, and the getters return them unchanged.
 */
package com.branefen.libaccount.http.entity.shop;

import java.io.Serializable;

public class WeiXinPayItemEntity implements Serializable {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private long timestamp;
    private String packageStr;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getSign() {
        return sign;
    }
}
