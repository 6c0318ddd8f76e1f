/*
 * Lists the BLE events that BleManager forwards to the listeners registered with addCallback, in
 * addition to the caller's own callback. In the shown BleManager code, each listener is called
 * after the caller's callback with the same result, and the scan and connection events mirror
 * those FastBle callbacks.
 */
package com.branefen.libble.callback;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

/** Every BLE event that BleManager hands on to its registered listeners (the web page's BLE bridge). */
public interface BleCallback2 {

    void onScanStart();

    /**
     * Called once per MAC in each scan, for that device's first matching result only.
     */
    void onScaning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);

    void onConnectStart();

    void onConnectSuccess(BleDevice bleDevice);

    void onConnectFailure(BleException exception);

    void onDisconnect(boolean isActiveDisConnected);

    void onOpenNotifySuccess();

    void onOpenNotifyFailure(BleException exception);

    void onStopNotifyFailure(BleException exception);

    /**
     * BleManager passes every notified value here, whichever characteristic sent it.
     */
    void onNotifyCheckExceptionResult(byte[] data);

    void onOpenIndicateSuccess();

    void onOpenIndicateFailure(BleException exception);

    void onStopIndicateFailure(BleException exception);

    void onIndicateCheckExceptionResult(byte[] data);

    /**
     * BleManager always passes 1 and 1, because it writes the data in one operation.
     */
    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);

    void onReadSuccess(byte[] data);

    void onReadFailure(BleException exception);

    void onReadRssiSuccess(int rssi);

    void onReadRssiFailure(BleException exception);

    void onSetMtuSuccess(int mtu);

    void onSetMtuFailure(BleException exception);

    void onRequestPermission();
}
