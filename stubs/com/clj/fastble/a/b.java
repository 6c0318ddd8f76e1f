package com.clj.fastble.a;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/** Stands in for FastBle's BleGattCallback under its shrunk name: the a(...) methods are its on... steps. */
public abstract class b extends BleGattCallback {

    public abstract void a();

    public abstract void a(BleDevice bleDevice, BleException exception);

    public abstract void a(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void a(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

    @Override
    public void onStartConnect() {
        a();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        a(bleDevice, exception);
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        a(bleDevice, gatt, status);
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        a(isActiveDisConnected, device, gatt, status);
    }
}
