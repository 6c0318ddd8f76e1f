package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for FastBle's BleDevice (shrunk names): a scanned device with its name a(), mac b(), scan record e()
 * and signal strength f().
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

    public String a() {
        return device.getName();
    }

    public String b() {
        return device.getAddress();
    }

    public byte[] e() {
        return scanRecord;
    }

    public int f() {
        return rssi;
    }
}
