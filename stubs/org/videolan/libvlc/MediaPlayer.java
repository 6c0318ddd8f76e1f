// Stand-in for libvlc's org.videolan.libvlc.MediaPlayer (see LibVLC): a plain player that keeps
// its media, its video output's views and its display settings, and reports Playing and Stopped
// to its listener on the main thread. It decodes nothing, so no video track is ever known.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    private final LibVLC libVlc;
    private final Vout vout = new Vout();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Media media;
    private EventListener listener;
    private boolean playing;
    private float position, scale;
    private String aspectRatio;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || playing) return;
        playing = true;
        send(Event.Playing);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        position = 0;
        send(Event.Stopped);
    }

    public void release() {
        stop();
        media = null;
        listener = null;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    private void send(int type) {
        EventListener to = listener;
        if (to != null) main.post(() -> to.onEvent(new Event(type)));
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 260;
        public static final int Stopped = 262;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    /** The video output: the view it draws into, while attached, and the window's size. */
    private static final class Vout implements IVLCVout {
        private View view;
        private boolean attached;
        private int width, height;

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public void setVideoView(TextureView view) {
            this.view = view;
        }

        @Override
        public void attachViews() {
            attached = view != null;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
