/*
 * Wraps a list of SmartBannerItemEntity. getData returns the smartBannerList field, which stays
 * null until filled.
 */
package com.branefen.libaccount.http.entity.ads;

import java.io.Serializable;
import java.util.List;

public class SmartBannerListEntity implements Serializable {
    public List<SmartBannerItemEntity> getData() {
        return smartBannerList;
    }

    private List<SmartBannerItemEntity> smartBannerList;
}
