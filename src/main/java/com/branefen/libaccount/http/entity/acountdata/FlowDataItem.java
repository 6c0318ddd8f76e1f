/*
 * Serializable holder of a flow type plus remaining and total amounts stored as longs. Unset
 * numbers read as 0.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class FlowDataItem implements Serializable {

    private int flowType;
    private long remain;
    private long total;

    public int getFlowType() {
        return flowType;
    }

    public long getRemain() {
        return remain;
    }

    public long getTotal() {
        return total;
    }
}
