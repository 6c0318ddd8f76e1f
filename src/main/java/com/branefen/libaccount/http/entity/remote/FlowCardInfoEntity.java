/*
 * Wraps one FlowCardInfoEntityitem in a CommonEntity subclass.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class FlowCardInfoEntity extends CommonEntity {

    /**
     * The field is named entiy, but it is exposed only through getData and setData.
     */
    private FlowCardInfoEntityitem entiy;

    public FlowCardInfoEntityitem getData() {
        return entiy;
    }

    public void setData(FlowCardInfoEntityitem entiy) {
        this.entiy = entiy;
    }
}
