package com.branefen.libnet.connect.callback;

/**
 * Told by ConnectManager how the link to the socket DVR goes; connecting, found and server-status
 * reports are optional.
 */
public interface ConnectCallback {

    void onConnected();

    void onDisconnected();

    default void onConnecting(String serialNo) {
    }

    default void onDeviceFound(String deviceName, boolean busy) {
    }

    default void onServerStatus(String msg, String status) {
    }
}
