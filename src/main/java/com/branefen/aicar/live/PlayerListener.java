/*
 * Playback events a VideoPlayer reports to the listener passed to initView.
 */
package com.branefen.aicar.live;

public interface PlayerListener {
    void onStarted();
    void onError();
    void onStatusChanged(boolean playing);
}
