/*
 * Wraps one int that is set only through the constructor and read back; the no-argument form holds
 * 0.
 */
package com.branefen.aicar.ui.fragment.intelligent.data;

public class IntHolder {
    private int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
