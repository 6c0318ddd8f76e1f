package com.media.tool.interfaces;

/**
 * Buffering state of a player: MediaPlayer.MEDIAPLAYER_BUFFERING_START or _END.
 */
public interface OnBufferListener {
    void onBuffering(int state);
}
