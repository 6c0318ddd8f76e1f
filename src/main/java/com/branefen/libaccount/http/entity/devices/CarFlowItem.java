/*
 * Holds five values: used, flowTotal, remain, cardType and userId. Each has a plain getter and
 * setter. The amounts are Strings, so any arithmetic on them has to parse them first.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class CarFlowItem implements Serializable{

    /**
     * This fixed id keeps serialized instances readable after compatible changes to the class;
     * changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -3333916809681038763L;
    private String used;
    /**
     * This is a boxed Integer and not an int, so it can be null, and unboxing a null value throws
     * NullPointerException.
     */
    private Integer cardType;
    private String flowTotal;
    private String remain;
    private String userId;

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getFlowTotal() {
        return flowTotal;
    }

    public void setFlowTotal(String flowTotal) {
        this.flowTotal = flowTotal;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
