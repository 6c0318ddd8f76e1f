/*
 * Extends CommonEntity with one AdsMgrListData payload, read and replaced through getData and
 * setData; the payload is null until it is set.
 */
package com.branefen.libaccount.http.entity.ads;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AdsMgrListEntity extends CommonEntity {
    private AdsMgrListData data;

    public AdsMgrListData getData() {
        return data;
    }

    public void setData(AdsMgrListData data) {
        this.data = data;
    }
}
