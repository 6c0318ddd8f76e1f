package com.clj.fastble.exception;

/** Stands in for FastBle's BleException: a failed BLE operation with its description getDescription(). */
public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" + description + "}";
    }
}
