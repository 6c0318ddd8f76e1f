/*
 * Lets a player report that it is prepared, has failed with a message, or has completed.
 */
package com.mpaas.mobile.beehive.lottie.player;

public interface PlayerCallback {
    void onPrepared();
    void onError(String msg);
    void onComplete();
}
