/*
 * Holds three memory figures as boxed Double values alongside whatever CommonEntity carries, with
 * one plain getter and setter per figure and no check that the three agree.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class DriverMemoryInfoAPIEntity extends CommonEntity {

    /**
     * Boxed rather than primitive, so each getter returns null until its setter runs, and unboxing
     * that null into a double throws NullPointerException.
     */
    private Double totalMemory;
    private Double usedMemory;
    private Double surplusMemory;

    public void setTotalMemory(Double totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setUsedMemory(Double usedMemory) {
        this.usedMemory = usedMemory;
    }

    public void setSurplusMemory(Double surplusMemory) {
        this.surplusMemory = surplusMemory;
    }

    public Double getTotalMemory() {
        return totalMemory;
    }

    public Double getUsedMemory() {
        return usedMemory;
    }

    public Double getSurplusMemory() {
        return surplusMemory;
    }
}
