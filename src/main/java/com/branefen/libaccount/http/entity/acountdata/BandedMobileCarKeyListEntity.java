/*
 * Extends CommonEntity with a List of CarKeyRecpDataEntity records in data, kept by reference and
 * null until set.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class BandedMobileCarKeyListEntity extends CommonEntity {
    /**
     * Package-private, so classes in this package can also reach it without the accessors.
     */
    List<CarKeyRecpDataEntity> data;

    public List<CarKeyRecpDataEntity> getData() {
        return data;
    }

    public void setData(List<CarKeyRecpDataEntity> data) {
        this.data = data;
    }

}
