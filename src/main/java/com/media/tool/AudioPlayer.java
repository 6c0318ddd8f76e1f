/*
 * One worker thread owns a MediaCodec AAC decoder and an AudioTrack; other threads feed packets
 * through a blocking queue and steer the worker with volatile flags. Calls go setConfig (before or
 * after start), then start, then writeData for each packet, then stop. On each loop turn the
 * worker handles a pending flush, a pause, at most one input packet and at most one decoded
 * buffer.
 */
package com.media.tool;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.media.tool.interfaces.OnBufferListener;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes ADTS AAC packets with MediaCodec and plays them through an AudioTrack, once the
 * stream's AudioSpecificConfig has come (setConfig). Running dry reports buffering, except on a
 * live stream.
 */
public class AudioPlayer implements Runnable {
    private static final String logTag = "MT_AudioPlayer";
    /**
     * Indexed by the 4-bit sampling frequency index of the MPEG-4 AudioSpecificConfig; index 4 is
     * 44100.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
    private volatile byte[] config;
    private volatile AudioTrack track;
    private OnBufferListener bufferingListener;
    private int sampleRate;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean mute;
    private volatile boolean liveStreaming;
    private volatile boolean flushRequested;

    public void setConfig(byte[] config) {
        this.config = config;
    }

    public void setBufferingListener(OnBufferListener listener) {
        bufferingListener = listener;
    }

    public int setLiveStreamingFlag() {
        liveStreaming = true;
        return 0;
    }

    public void setMute(int en) {
        mute = en != 0;
        AudioTrack t = track;
        if (t != null)
            t.setVolume(mute ? 0f : 1f);
    }

    /**
     * Once a started player has stopped or failed, packets are dropped; before start they queue
     * until the worker runs. The copy lets the caller reuse its array.
     */
    public void writeData(byte[] data, int len) {
        if (thread != null && !running)
            return;
        byte[] packet = new byte[len];
        System.arraycopy(data, 0, packet, 0, len);
        packets.offer(packet);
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
            // Waits at most one second for the worker to release the codec and the track; an
            // interrupt returns -1.
            thread.join(1000);
        } catch (InterruptedException e) {
            return -1;
        }
        return 0;
    }

    public void pause() {
        paused = true;
        AudioTrack t = track;
        if (t != null)
            t.pause();
    }

    public void resume() {
        paused = false;
        AudioTrack t = track;
        if (t != null)
            t.play();
    }

    public void flush() {
        packets.clear();
        // Only the queue is cleared here; the worker flushes the decoder and the track at its next
        // loop turn, so the codec is used from one thread alone.
        flushRequested = true;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    boolean isPaused() {
        return paused;
    }

    /** -1 while no audio plays; else the time played since the start or the last flush. */
    public int getCurrentPosition() {
        return track == null ? -1 : getPastDuration();
    }

    public int getPastDuration() {
        AudioTrack t = track;
        // Frames played times 1000 over the rate: 88200 frames at 44100 Hz give 2000 ms. track is
        // set only after sampleRate, so this never divides by zero.
        return t == null ? 0 : (int) (t.getPlaybackHeadPosition() * 1000L / sampleRate);
    }

    @Override
    public void run() {
        MediaCodec codec = null;
        try {
            while (running && config == null)
                Thread.sleep(10);
            if (!running)
                return;
            byte[] asc = config;
            // The frequency index spans the low 3 bits of byte 0 and the top bit of byte 1, and
            // the channel count is the next 4 bits. Example: bytes 0x12 0x10 give index 4, so
            // 44100 Hz, and 2 channels.
            sampleRate = SAMPLE_RATES[((asc[0] & 0x7) << 1) | ((asc[1] & 0xFF) >> 7)];
            int channels = (asc[1] >> 3) & 0xF;
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(asc));
            codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            codec.configure(format, null, null, 0);
            codec.start();
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2, AudioTrack.MODE_STREAM);
            t.setVolume(mute ? 0f : 1f);
            if (!paused)
                t.play();
            // Published only once built and started, so pause, resume and setMute from other
            // threads act on it directly; before that, the worker reads their flags itself.
            track = t;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean buffering = false;
            while (running) {
                if (flushRequested) {
                    flushRequested = false;
                    codec.flush();
                    t.pause();
                    t.flush();
                    if (!paused)
                        t.play();
                }
                if (paused) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] packet = packets.poll(10, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    // Buffering start is reported once for each dry spell and buffering end once
                    // when data returns; a live stream reports neither.
                    if (!liveStreaming && !buffering) {
                        buffering = true;
                        notifyBuffering(MediaPlayer.MEDIAPLAYER_BUFFERING_START);
                    }
                } else {
                    if (buffering) {
                        buffering = false;
                        notifyBuffering(MediaPlayer.MEDIAPLAYER_BUFFERING_END);
                    }
                    // the ADTS header is 7 bytes, 9 with a CRC
                    int header = (packet[1] & 0x1) == 0 ? 9 : 7;
                    // Waits up to 10 ms for an input slot; if none frees, or the packet is header
                    // only, the packet is lost.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0 && packet.length > header) {
                        codec.getInputBuffer(in).put(packet, header, packet.length - header);
                        codec.queueInputBuffer(in, 0, packet.length - header, 0, 0);
                    }
                }
                // Does not block; negative codes such as a format change are passed over.
                int out = codec.dequeueOutputBuffer(info, 0);
                if (out >= 0) {
                    ByteBuffer pcm = codec.getOutputBuffer(out);
                    byte[] chunk = new byte[info.size];
                    pcm.position(info.offset);
                    pcm.get(chunk);
                    t.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "audio failed: " + e);
            // Clearing running makes isPlaying false and makes writeData drop further packets.
            running = false;
        } finally {
            if (codec != null)
                codec.release();
            AudioTrack released = track;
            // Cleared before release, so the position getters fall back to -1 and 0 instead of
            // touching a released track.
            track = null;
            if (released != null)
                released.release();
        }
    }

    private void notifyBuffering(int state) {
        if (bufferingListener != null)
            bufferingListener.onBuffering(state);
    }
}
