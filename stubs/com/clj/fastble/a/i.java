package com.clj.fastble.a;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stands in for FastBle's BleScanCallback under its shrunk name: a(success) scan started, c(device) a device
 * seen, a(list) scan finished, a(device) a raw scan result.
 */
public abstract class i {

    public abstract void a(boolean success);

    public abstract void c(BleDevice bleDevice);

    public abstract void a(List<BleDevice> scanResultList);

    public abstract void a(BleDevice bleDevice);
}
