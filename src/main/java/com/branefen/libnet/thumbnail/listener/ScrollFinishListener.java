package com.branefen.libnet.thumbnail.listener;

/** Told when a thumbnail strip stops after a fling, or after a scroll over a set distance. */
public interface ScrollFinishListener {

    void onFlingFinished();

    void onDistanceFlingFinished();
}
