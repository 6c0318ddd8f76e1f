/*
 * Wraps one RemoteAuthStatusEntityitem in CommonEntity.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RemoteAuthStatusEntity extends CommonEntity {

    /**
     * A package-private field named entiy, reached from outside the package only through getData
     * and setData.
     */
    RemoteAuthStatusEntityitem entiy;

    public RemoteAuthStatusEntityitem getData() {
        return entiy;
    }

    public void setData(RemoteAuthStatusEntityitem entiy) {
        this.entiy = entiy;
    }
}
