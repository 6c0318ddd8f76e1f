/*
 * LiveViewController calls initView once, then play, stop and destroy.
 */
package com.branefen.aicar.live;

import android.view.ViewGroup;

public interface VideoPlayer {

    void play(String url);

    void stop();

    void destroy();

    void initView(ViewGroup parent, PlayerListener listener);
}
