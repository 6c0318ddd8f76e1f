package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

import java.util.List;

/**
 * Extends CommonEntity with a list of CarKeyRecpDataEntity, exposed as getList and setList over
 * the data field.
 */
public class CarKeyInfoEntity extends CommonEntity {

    public List<CarKeyRecpDataEntity> getList() {
        return data;
    }

    public void setList(List<CarKeyRecpDataEntity> data) {
        this.data = data;
    }

    private List<CarKeyRecpDataEntity> data;

}
