/*
 * Wraps one int fixed at construction, zero by default, read through getValue.
 */
package com.branefen.aicar.ui.fragment.server;

public class IntHolder {
    public IntHolder() {
    }

    public IntHolder(int initValue) {
        this.value = initValue;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
