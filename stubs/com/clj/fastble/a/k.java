package com.clj.fastble.a;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

/** Stands in for FastBle's BleWriteCallback under its shrunk name: a(current, total, data) done, a(exception) failed. */
public abstract class k extends BleWriteCallback {

    public abstract void a(int current, int total, byte[] justWrite);

    public abstract void a(BleException exception);

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        a(current, total, justWrite);
    }

    @Override
    public void onWriteFailure(BleException exception) {
        a(exception);
    }
}
