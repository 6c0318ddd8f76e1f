/*
 * Decodes queued H.264 frames on its own thread: writeVideoData copies each frame into a queue,
 * and run feeds the frames one at a time into a MediaCodec decoder built from the setConfig data,
 * then renders output to the Surface. pause, resume, flush and setFastMode only set volatile flags
 * that the loop reads on each pass. The position comes from counting shown frames, not from stream
 * timestamps.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.VideoLocationListener;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes H.264 (Annex-B) frames onto a Surface with MediaCodec, one frame every FRAME_MS, or as
 * soon as decoded in fast mode. Frames wait while the audio player is paused.
 */
public class VideoPlayer implements Runnable {
    private static final String logTag = "MT_VideoPlayer";
    /**
     * Frame interval in ms; it paces output and converts frame counts to positions.
     */
    private static final int FRAME_MS = 33;

    private final Surface surface;
    private final AudioPlayer audioPlayer;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private VideoLocationListener locationListener;
    private byte[] config;
    /**
     * Used unless setVideoResolution is called before start.
     */
    private int width = 1280;
    private int height = 720;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean fastMode;
    private volatile boolean flushRequested;
    private volatile int shownFrames;

    public VideoPlayer(Surface surface, AudioPlayer audioPlayer) {
        this.surface = surface;
        this.audioPlayer = audioPlayer;
    }

    public void setConfig(byte[] config) {
        this.config = config;
    }

    public void setVideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFastMode(boolean mode) {
        fastMode = mode;
    }

    public void setLocationListener(VideoLocationListener listener) {
        locationListener = listener;
    }

    /** len 0 or less means the whole array. */
    public void writeVideoData(byte[] data, int len) {
        // Before start, frames queue; after stop or a decoder failure they are discarded.
        if (thread != null && !running)
            return;
        int n = len > 0 ? len : data.length;
        byte[] frame = new byte[n];
        // The frame is copied so the caller may reuse its array.
        System.arraycopy(data, 0, frame, 0, n);
        frames.offer(frame);
    }

    /** Data sent beside the video (the GPS track) goes to the location listener. */
    public void writeExtraData(byte[] data, int len) {
        if (locationListener != null)
            locationListener.onVideoLocationDataBuffer(ByteBuffer.wrap(data, 0, len));
    }

    public int start() {
        running = true;
        thread = new Thread(this, logTag);
        thread.start();
        return 0;
    }

    public int stop() {
        running = false;
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            return -1;
        }
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void flush() {
        frames.clear();
        // The queue clears at once; the codec flush and the reset of the count happen on the
        // decoder thread.
        flushRequested = true;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    /** -1 until a frame shows; then the time shown since the start or the last flush. */
    public int getCurrentPosition() {
        // Example: 90 shown frames give 2970 ms.
        return shownFrames == 0 ? -1 : getPastDuration();
    }

    public int getPastDuration() {
        return shownFrames * FRAME_MS;
    }

    public int getVideoShowNumber() {
        return shownFrames;
    }

    @Override
    public void run() {
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            if (config != null) {
                format.setByteBuffer("csd-0", utils.findSPSSize(config));
                format.setByteBuffer("csd-1", utils.findPPSSize(config));
            }
            codec = MediaCodec.createDecoderByType("video/avc");
            codec.configure(format, surface, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastShown = 0;
            // Frames get made-up timestamps 0, 33000, 66000 us, and so on, one step per queued
            // frame.
            long frameTimeUs = 0;
            while (running) {
                if (flushRequested) {
                    flushRequested = false;
                    codec.flush();
                    shownFrames = 0;
                }
                if (paused || audioPlayer.isPaused()) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] frame = frames.poll(10, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    // Waits up to 10 ms for an input buffer; if none is free, this frame is not
                    // decoded.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        codec.getInputBuffer(in).put(frame);
                        codec.queueInputBuffer(in, 0, frame.length, frameTimeUs, 0);
                        frameTimeUs += FRAME_MS * 1000;
                    }
                }
                // Non-blocking; negative codes such as format changes are passed over.
                int out = codec.dequeueOutputBuffer(info, 0);
                if (out >= 0) {
                    // Example: lastShown 1000 and now 1020 sleep 13 ms before rendering.
                    long wait = lastShown + FRAME_MS - System.currentTimeMillis();
                    if (!fastMode && wait > 0)
                        Thread.sleep(wait);
                    codec.releaseOutputBuffer(out, true);
                    lastShown = System.currentTimeMillis();
                    shownFrames++;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "decoder failed: " + e);
            // Clearing running makes writeVideoData discard later frames.
            running = false;
        } finally {
            if (codec != null)
                codec.release();
        }
    }
}
