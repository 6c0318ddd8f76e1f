package com.branefen.libble.util;

import android.bluetooth.BluetoothDevice;

/** Pairs with a device where BluetoothDevice.createBond is not public (before API 19). */
public class BluetoothBondHelper {

    public static boolean createBond(BluetoothDevice device) {
        try {
            return (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
