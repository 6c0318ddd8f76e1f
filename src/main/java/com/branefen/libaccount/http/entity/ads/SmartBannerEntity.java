/*
 * Extends CommonEntity with one SmartBannerListEntity payload; the payload has a getter but no
 * setter.
 */
package com.branefen.libaccount.http.entity.ads;

import com.branefen.libaccount.http.entity.CommonEntity;

public class SmartBannerEntity extends CommonEntity {
    public SmartBannerListEntity getData() {
        return data;
    }

    private SmartBannerListEntity data;
}
