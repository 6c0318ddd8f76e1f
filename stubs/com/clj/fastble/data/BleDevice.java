package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for FastBle's BleDevice: a scanned device with its name getName(), mac getMac(), scan record
 * getScanRecord() and signal strength getRssi().
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }
}
