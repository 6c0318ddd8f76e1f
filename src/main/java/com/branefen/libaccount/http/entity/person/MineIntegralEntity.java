/*
 * Adds one totalJiFen value to CommonEntity, kept as a String rather than a number; it is null
 * until setTotalJiFen runs.
 */
package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 我的积分
 */
public class MineIntegralEntity extends CommonEntity {
    private String totalJiFen; // 总积分

    public String getTotalJiFen() {
        return totalJiFen;
    }

    public void setTotalJiFen(String totalJiFen) {
        this.totalJiFen = totalJiFen;
    }
}
