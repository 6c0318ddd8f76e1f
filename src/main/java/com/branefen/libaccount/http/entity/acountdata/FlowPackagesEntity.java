/*
 * Extends CommonEntity with a flow package's details: its own errorCode and msg strings, boxed
 * cardType and proType integers, a package name with start and end strings, and a list of
 * FlowDataItem entries in result. Every field is plain storage with no checks.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

//获取设备流量信息
public class FlowPackagesEntity extends CommonEntity
{
    private  String errorCode;
    private  String msg;
    /**
     * A boxed Integer, not an int, so an unset value is null, and unboxing it in a caller, as in
     * int t = getCardType(), throws NullPointerException.
     */
    private Integer cardType;
    private Integer proType;
    private String packageName;
    /**
     * packageStart and packageEnd are raw strings, and no date format or ordering between them is
     * enforced here.
     */
    private String packageStart;
    private String packageEnd;
    private List<FlowDataItem> result;

    public  String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public Integer getProType() {
        return proType;
    }

    public void setProType(Integer proType) {
        this.proType = proType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageStart() {
        return packageStart;
    }

    public void setPackageStart(String packageStart) {
        this.packageStart = packageStart;
    }

    public String getPackageEnd() {
        return packageEnd;
    }

    public void setPackageEnd(String packageEnd) {
        this.packageEnd = packageEnd;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's state.
     */
    public List<FlowDataItem> getResult() {
        return result;
    }

    public void setResult(List<FlowDataItem> result) {
        this.result = result;
    }
}
