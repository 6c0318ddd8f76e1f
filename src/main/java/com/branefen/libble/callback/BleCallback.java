package com.branefen.libble.callback;

/** The steps of a car-key session (connect, notify, authentication, commands) that CarKeyManager reports. */
public interface BleCallback {

    void onConnecting();

    void onConnected();

    void onConnectFailed();

    void onDisconnected();

    void onNotifySuccess();

    void onNotifyFailed();

    void onDataReceived(byte[] data);

    void onWriteFailed();

    void onAuthSuccess();

    void onAuthFailed();

    void onCmdSuccess(String level);

    void onCmdFailed(String level);

    void onAutoSenseClosed();

    void onAutoSenseCloseFailed();
}
