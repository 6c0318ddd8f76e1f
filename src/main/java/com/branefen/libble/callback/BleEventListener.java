package com.branefen.libble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** The steps of registering a car key (scan, connect, notify, register, authenticate) that BleManager2 reports. */
public interface BleEventListener {

    void onScanStarted();

    void onDeviceFound(BleDevice device);

    void onScanFinished(List<BleDevice> devices);

    void onStartConnect();

    void onConnected();

    void onConnectFailure();

    void onDisconnected();

    void onNotifySuccess();

    void onNotifyFailure();

    void onDataReceived(byte[] data);

    void onRegisterSuccess();

    void onRegisterFailure();

    void onRegisterReplySuccess();

    void onRegisterReplyFailure();

    void onAuthCommandFailure();

    void onAuthSuccess();

    void onAuthFailure();
}
