/*
 * Serializable, read-only record of ten strings whose names keep underscores, such as seller_id
 * and out_trade_no, with getters named to match, for example getSeller_id. No setter or
 * constructor here assigns them, so each reads null until filled from outside the class.
 */
package com.branefen.libaccount.http.entity.shop;

import java.io.Serializable;

public class ShopAlipayEntityItem implements Serializable {

    private String partner;
    private String seller_id;
    private String out_trade_no;
    private String subject;
    private String body;
    /**
     * The amount is held as text, so it must be parsed before any arithmetic.
     */
    private String total_fee;
    private String notify_url;
    private String service;
    private String payment_type;
    private String sign;

    public String getPartner() {
        return partner;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getService() {
        return service;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getSign() {
        return sign;
    }
}
