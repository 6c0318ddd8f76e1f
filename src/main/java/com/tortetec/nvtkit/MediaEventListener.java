/*
 * Reacts to libVLC player events. Type 265 rewinds VideoEngine.mediaPlayer to position 0 and, like
 * type 268, posts the type as the payload of a what=1 message on VideoEngine.eventHandler. Every
 * other type, 260 to 262 included, is ignored.
 */
package com.tortetec.nvtkit;

import org.videolan.libvlc.MediaPlayer;

final class MediaEventListener implements MediaPlayer.EventListener {
    MediaEventListener() { }

    @Override
    public final void onEvent(MediaPlayer.Event e) {
        switch(e.type) {
            default:
                break;
            case 265:
                VideoEngine.mediaPlayer.setPosition(0);

                // eventHandler is always set here, because createPlayer assigns it before it
                // registers this listener.
                VideoEngine.eventHandler.sendMessage(VideoEngine.eventHandler.obtainMessage(1, 265));
                break;
            case 268:
                VideoEngine.eventHandler.sendMessage(VideoEngine.eventHandler.obtainMessage(1, 268));
                break;
            case 260:
            case 261:
            case 262:
                break;
        }
    }

}
