/*
 * Receives status and code updates plus refresh and finish signals.
 */
package com.branefen.aicar.c.listener;

public interface StatusListener {
    void onStatusUpdate(int status);

    void onCodeUpdate(int code);

    void onRefresh();

    void onFinish();

}
