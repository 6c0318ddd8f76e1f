/*
 * Declares the player events a listener receives: taps, seek and playback completion, preparation,
 * info, buffering progress and the first frame.
 */
package com.media.tool.interfaces;

public interface Callback {

    void onDoubleClick();

    void onClick();

    void onMediaSeekComplete();

    void onPlaybackComplete();

    void onMediaPrepared();

    void onInfo(int param1, int param2, int param3, Object param4);

    void onBuffering(boolean playing, int percent);

    void onFirstFrame();
}
