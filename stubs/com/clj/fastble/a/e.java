package com.clj.fastble.a;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;

/** Stands in for FastBle's BleNotifyCallback under its shrunk name: c() opened, a(exception) failed, a(data) value. */
public abstract class e extends BleNotifyCallback {

    public abstract void c();

    public abstract void a(BleException exception);

    public abstract void a(byte[] data);

    @Override
    public void onNotifySuccess() {
        c();
    }

    @Override
    public void onNotifyFailure(BleException exception) {
        a(exception);
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        a(data);
    }
}
