package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Stands in for FastBle's BleWriteCallback: a characteristic write done or failed. */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
