/*
 * Describes one banner entry made of three Strings and an int. The fields have package access, and
 * only operateType has a setter, so the others are written directly within this package.
 */
package com.branefen.libaccount.http.entity.ads;

import java.io.Serializable;

public class SmartBannerItemEntity implements Serializable {
    public String getBannerImag() {
        return bannerImag;
    }

    String bannerImag;

    public String getBannerLink() {
        return bannerLink;
    }

    String bannerLink;

    public int getFunctionType() {
        return functionType;
    }

    /**
     * This is a primitive int, so it reads as 0 when it was never assigned.
     */
    int functionType;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    String operateType;
}
