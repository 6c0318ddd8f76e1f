package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stands in for FastBle's BleScanCallback: onScanStarted(success) scan started, onScanning(device) a device
 * seen, onScanFinished(list) scan finished, onLeScan(device) a raw scan result.
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    public abstract void onLeScan(BleDevice bleDevice);
}
