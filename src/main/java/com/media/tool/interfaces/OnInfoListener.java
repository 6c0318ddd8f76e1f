package com.media.tool.interfaces;

import com.media.tool.MediaPlayer;

/**
 * Stream information from a MediaPlayer, e.g. MEDIA_DURATION_UPDATE with the duration in arg1.
 */
public interface OnInfoListener {
    void onInfo(MediaPlayer player, int what, int arg1, int arg2);
}
