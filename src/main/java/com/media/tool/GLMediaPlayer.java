/*
 * Plays video onto this TextureView's surface through one of two back ends: a URL goes to
 * android.media.MediaPlayer, and a null URL goes to this package's MediaPlayer, which writeBuffer
 * feeds. start only records that playback is wanted, and open builds the player. open runs from
 * start when the surface already exists, or from onSurfaceTextureAvailable when the surface
 * arrives later, so start may come before or after the surface. stop, or destruction of the
 * surface, releases the player and any recording. Player events become Callback calls that fire
 * posts to the main thread.
 */
package com.media.tool;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.media.tool.interfaces.Callback;
import com.media.tool.interfaces.CallbackList;
import com.media.tool.interfaces.OnBufferListener;
import com.media.tool.interfaces.OnInfoListener;
import com.media.tool.interfaces.VideoLocationListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Player view. A file or URL (setDataSource(String, boolean)) plays through
 * android.media.MediaPlayer; the DVR stream (setDataSource(int, boolean), then writeBuffer) plays
 * through this package's MediaPlayer, which can also record it. Events reach the registered
 * callbacks on the main thread; GPS data comes as onInfo(MEDIAPLAYER_INFO_GPS, 0, 0, byte[]).
 */
public class GLMediaPlayer extends TextureView implements TextureView.SurfaceTextureListener,
        OnInfoListener, OnBufferListener, VideoLocationListener {
    private static final String logTag = "MT_GLMediaPlayer";
    public static final int MEDIAPLAYER_INFO_GPS = 20;
    public static final int MEDIAPLAYER_INFO_RECORDER_DONE = 31;

    /**
     * Listeners that fire reaches; each event is posted through mainHandler rather than called on
     * the player's thread.
     */
    private final CallbackList<Callback> callbacks = new CallbackList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * open reads only "video-need-buffer", and only once, so it must be set before the player is
     * built.
     */
    private final Map<String, String> parameters = new HashMap<>();
    /**
     * Null until onSurfaceTextureAvailable and again after the surface is destroyed; open needs
     * it.
     */
    private Surface surface;
    /**
     * Null selects the stream back end in open.
     */
    private String url;
    private boolean loop;
    /**
     * Set by start and cleared by stop or a failed open, so a start made before the surface
     * existed is carried out when the surface arrives.
     */
    private boolean started;
    private boolean muted;
    private android.media.MediaPlayer filePlayer;
    /**
     * Set in the prepared listener; calls that need a prepared file player check it first.
     */
    private boolean filePrepared;
    private MediaPlayer streamPlayer;
    private MediaRecorder recorder;
    /**
     * Kept in one field so stopRecord removes the same Runnable that startRecord posted.
     */
    private final Runnable recordTimeout = this::onRecordTimeout;

    public GLMediaPlayer(Context context) {
        this(context, null);
    }

    public GLMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface callbacks below decide when open and stop run.
        setSurfaceTextureListener(this);
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** "video-need-buffer" "0" shows stream frames as soon as they are decoded. */
    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    /** The stream that writeBuffer feeds; source 0 is the only one. */
    public void setDataSource(int source, boolean loop) {
        // Clears the URL so that open builds the stream player.
        setDataSource((String) null, loop);
    }

    public void setDataSource(String url, boolean loop) {
        this.url = url;
        this.loop = loop;
    }

    /** Starts what setDataSource named once the view has its surface; resumes after pause. */
    public void start() {
        // Once a player exists, start only resumes it; a file player still preparing is skipped
        // because its prepared listener starts it.
        if (filePlayer != null) {
            if (filePrepared)
                filePlayer.start();
            return;
        }
        if (streamPlayer != null) {
            streamPlayer.resume();
            return;
        }
        // Already requested and still waiting for the surface, so nothing is opened twice.
        if (started)
            return;
        started = true;
        if (surface != null)
            open();
    }

    private void open() {
        if (url == null) {
            streamPlayer = new MediaPlayer(surface);
            streamPlayer.setDataSource(null);
            // Fast mode is on only when the parameter is exactly "0"; with no value set it stays
            // off.
            streamPlayer.setFastMode("0".equals(parameters.get("video-need-buffer")));
            streamPlayer.setInfoListener(this);
            streamPlayer.setBufferingListener(this);
            streamPlayer.setLocationListener(this);
            streamPlayer.mute(muted ? 1 : 0);
            // onMediaPrepared fires at once, and only when start returns 0.
            if (streamPlayer.start() == 0)
                fire(Callback::onMediaPrepared);
            return;
        }
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        // Assigned before setup so the listeners and the other methods see it; the catch below
        // clears it again.
        filePlayer = player;
        try {
            player.setDataSource(url);
            player.setSurface(surface);
            player.setLooping(loop);
            player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            // prepareAsync returns before the player is ready, so playback starts here.
            player.setOnPreparedListener(mp -> {
                filePrepared = true;
                mp.start();
                fire(Callback::onMediaPrepared);
            });
            player.setOnCompletionListener(mp -> fire(Callback::onPlaybackComplete));
            player.setOnSeekCompleteListener(mp -> fire(Callback::onMediaSeekComplete));
            player.setOnInfoListener((mp, what, extra) -> {
                // Only three info codes are mapped: first frame, and buffering start and end,
                // reported as 0 and 100 percent.
                if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                    fire(Callback::onFirstFrame);
                else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START)
                    fire(c -> c.onBuffering(true, 0));
                else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END)
                    fire(c -> c.onBuffering(false, 100));
                return false;
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(logTag, "cannot play " + url + ": " + e);
            player.release();
            filePlayer = null;
            started = false;
        }
    }

    public void pause() {
        if (filePlayer != null && filePrepared)
            filePlayer.pause();
        if (streamPlayer != null)
            streamPlayer.pause();
    }

    public void stop() {
        started = false;
        // The recorder is built on the stream player, so recording stops before that player is
        // stopped.
        stopRecord();
        if (filePlayer != null) {
            filePlayer.release();
            filePlayer = null;
            filePrepared = false;
        }
        if (streamPlayer != null) {
            streamPlayer.stop();
            streamPlayer = null;
        }
    }

    public void seekTo(int positionMs) {
        if (filePlayer != null && filePrepared)
            filePlayer.seekTo(positionMs);
        else if (streamPlayer != null)
            streamPlayer.seekTo(positionMs);
    }

    public int getCurrentPosition() {
        if (filePlayer != null && filePrepared)
            return filePlayer.getCurrentPosition();
        // A negative position from the stream player is reported as 0.
        return streamPlayer != null ? Math.max(0, streamPlayer.getCurrentPosition()) : 0;
    }

    public int getDuration() {
        if (filePlayer != null && filePrepared)
            return filePlayer.getDuration();
        return streamPlayer != null ? streamPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        if (filePlayer != null)
            return filePrepared && filePlayer.isPlaying();
        return streamPlayer != null && streamPlayer.isPlaying();
    }

    public void mute(boolean mute) {
        muted = mute;
        if (filePlayer != null)
            filePlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        if (streamPlayer != null)
            streamPlayer.mute(mute ? 1 : 0);
    }

    /** Stream data: MPEG-TS, or H.264 frames. */
    public void writeBuffer(byte[] data) {
        // Reads the field once so the null check and the write use the same player.
        MediaPlayer player = streamPlayer;
        if (player != null)
            player.writeRawData(ByteBuffer.wrap(data));
    }

    /**
     * Records the stream into path for at most maxSeconds, then reports
     * MEDIAPLAYER_INFO_RECORDER_DONE. mode is not used by this player.
     */
    public void startRecord(String path, int mode, int maxSeconds) {
        // Only the stream back end records, one recording at a time.
        if (streamPlayer == null || recorder != null)
            return;
        recorder = new MediaRecorder(streamPlayer);
        recorder.setOutputFile(path);
        // When startRecord fails, the recorder is dropped and no timeout is posted.
        if (recorder.startRecord() != 0) {
            recorder = null;
            return;
        }
        // The long multiply keeps large values from overflowing; 60 seconds posts 60000 ms.
        mainHandler.postDelayed(recordTimeout, maxSeconds * 1000L);
    }

    public void stopRecord() {
        // Removing the pending timeout first keeps a manual stop from later reporting
        // RECORDER_DONE.
        mainHandler.removeCallbacks(recordTimeout);
        if (recorder != null) {
            recorder.stopRecord();
            recorder = null;
        }
    }

    private void onRecordTimeout() {
        stopRecord();
        fire(c -> c.onInfo(MEDIAPLAYER_INFO_RECORDER_DONE, 0, 0, null));
    }

    private void fire(CallbackList.CallbackRunnable<Callback> event) {
        callbacks.postCall(mainHandler, event);
    }

    @Override
    public void onInfo(MediaPlayer player, int what, int arg1, int arg2) {
        fire(c -> c.onInfo(what, arg1, arg2, null));
    }

    @Override
    public void onBuffering(int state) {
        // Any state other than buffering start is reported as buffering finished.
        fire(c -> c.onBuffering(state == MediaPlayer.MEDIAPLAYER_BUFFERING_START, 0));
    }

    @Override
    public void onVideoLocationDataBuffer(ByteBuffer data) {
        // The bytes are copied because the posted callback runs later on the main thread, after
        // this call has returned.
        byte[] gps = new byte[data.remaining()];
        data.get(gps);
        fire(c -> c.onInfo(MEDIAPLAYER_INFO_GPS, 0, 0, gps));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A start that came before the surface existed is carried out now.
        if (started)
            open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The players stop before the surface is released so nothing draws into a released
        // surface; returning true lets the SurfaceTexture be released.
        stop();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
