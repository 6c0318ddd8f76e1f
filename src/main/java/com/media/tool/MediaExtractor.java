package com.media.tool;

import android.media.MediaDataSource;
import android.media.MediaFormat;
import android.util.Log;

import com.media.tool.interfaces.ExtractorListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a file, a URL or the stream written with writeBuffer ("cb://" URLs, e.g. MPEG-TS from a
 * DVR) through android.media.MediaExtractor and hands what it finds to its listener: configs
 * (100000 audio, 100001 video), packets (1 audio as ADTS AAC, 2 video as H.264 Annex-B), the
 * duration (100002), the end of the file (100003) and the start time (100004), the numbers as
 * little-endian ints in ms.
 */
public class MediaExtractor implements Runnable {
    private static final String logTag = "MT_MediaExtractor";

    private final String url;
    private final StreamSource source;
    private ExtractorListener listener;
    private Thread thread;
    private volatile boolean running;
    /**
     * -1 means no seek is pending; run applies a seek and resets this.
     */
    private volatile long seekUs = -1;
    /**
     * Wall-clock ms at which sample time 0 would play; -1 makes the next sample set it again.
     */
    private volatile long clockStart = -1;

    public MediaExtractor(String url) {
        this.url = url;
        source = url.startsWith("cb://") ? new StreamSource() : null;
    }

    public void setListener(ExtractorListener listener) {
        this.listener = listener;
    }

    public int start() {
        running = true;
        thread = new Thread(this, logTag);
        thread.start();
        return 0;
    }

    public int stop() {
        running = false;
        // Closing the source wakes a readAt waiting for data, so the thread can see running is
        // false; join then waits at most one second.
        if (source != null)
            source.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            return -1;
        }
        return 0;
    }

    /** Restarts the pacing clock, as the players drop what they held. */
    public void flush() {
        clockStart = -1;
    }

    public void seek(int positionMs) {
        // 1500 ms is stored as 1500000 us.
        seekUs = positionMs * 1000L;
    }

    /** Appends stream data for a "cb://" source; -1 for any other. */
    public int writeBuffer(byte[] data) {
        if (source == null)
            return -1;
        source.append(data);
        return data.length;
    }

    @Override
    public void run() {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            if (source != null)
                extractor.setDataSource(source);
            else
                extractor.setDataSource(url);
            int audioTrack = -1;
            byte[] audioConfig = null;
            long durationUs = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION))
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                if ("video/avc".equals(mime)) {
                    extractor.selectTrack(i);
                    // SPS from csd-0 and PPS from csd-1 are joined into one config message; a
                    // missing buffer adds no bytes.
                    byte[] sps = bytes(format.getByteBuffer("csd-0"));
                    byte[] pps = bytes(format.getByteBuffer("csd-1"));
                    byte[] config = new byte[sps.length + pps.length];
                    System.arraycopy(sps, 0, config, 0, sps.length);
                    System.arraycopy(pps, 0, config, sps.length, pps.length);
                    send(100001, config);
                } else if ("audio/mp4a-latm".equals(mime) && audioTrack < 0) {
                    audioTrack = i;
                    extractor.selectTrack(i);
                    audioConfig = bytes(format.getByteBuffer("csd-0"));
                    send(100000, audioConfig);
                }
            }
            // Sent even when no track has a duration, as 0; 12345678 us becomes 12345 ms.
            send(100002, intBytes((int) (durationUs / 1000)));

            // One sample must fit in this 1 MiB buffer.
            ByteBuffer sample = ByteBuffer.allocate(1 << 20);
            long firstUs = -1;
            while (running) {
                if (seekUs >= 0) {
                    // Lands on the sync sample at or before the target so decoding can begin
                    // there; clearing clockStart re-anchors pacing.
                    extractor.seekTo(seekUs, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    seekUs = -1;
                    clockStart = -1;
                }
                int size = extractor.readSampleData(sample, 0);
                if (size < 0) {
                    // A negative size means the end of the data; after reporting it the loop idles
                    // until a seek or stop.
                    send(100003, new byte[]{1});
                    // a seek starts reading again
                    while (running && seekUs < 0)
                        Thread.sleep(20);
                    continue;
                }
                long timeUs = extractor.getSampleTime();
                // firstUs is never reset, so the start time is reported only for the first sample
                // read.
                if (firstUs < 0) {
                    firstUs = timeUs;
                    send(100004, intBytes((int) (timeUs / 1000)));
                }
                // a file is read at the pace it plays; a stream arrives at that pace
                if (source == null) {
                    if (clockStart < 0)
                        clockStart = System.currentTimeMillis() - timeUs / 1000;
                    long wait = clockStart + timeUs / 1000 - System.currentTimeMillis();
                    if (wait > 0)
                        Thread.sleep(wait);
                }
                byte[] data = new byte[size];
                sample.get(data, 0, size);
                // clear resets the buffer for the next readSampleData.
                sample.clear();
                if (extractor.getSampleTrackIndex() == audioTrack) {
                    // Audio goes out with an ADTS header built from the track config; video
                    // samples go out as read.
                    data = adts(audioConfig, data);
                    listener.OnExtractorMsg(1, data, data.length);
                } else {
                    listener.OnExtractorMsg(2, data, size);
                }
                extractor.advance();
            }
        } catch (IOException | RuntimeException e) {
            // Any failure ends the thread after this log; the listener gets no end message.
            Log.e(logTag, "extract " + url + " failed: " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        } finally {
            extractor.release();
        }
    }

    private void send(int what, byte[] data) {
        if (listener != null)
            listener.OnExtractorMsg(what, data, data.length);
    }

    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null)
            return new byte[0];
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return data;
    }

    private static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    // An ADTS header (7 bytes, no CRC) built from the AudioSpecificConfig, before the raw frame.
    private static byte[] adts(byte[] config, byte[] frame) {
        // Object type is the top 5 bits of the config, then 4 bits of frequency index and 4 of
        // channels; for example config 0x12 0x10 gives type 2, index 4, channels 2.
        int objectType = (config[0] & 0xFF) >> 3;
        int freqIndex = ((config[0] & 0x7) << 1) | ((config[1] & 0xFF) >> 7);
        int channels = (config[1] >> 3) & 0xF;
        int length = frame.length + 7;
        byte[] out = new byte[length];
        out[0] = (byte) 0xFF;
        // Sync word continued, MPEG-4, layer 0, no CRC.
        out[1] = (byte) 0xF1;
        // The profile field holds objectType minus 1, so type 2 writes 1.
        out[2] = (byte) (((objectType - 1) << 6) | (freqIndex << 2) | (channels >> 2));
        // The 13-bit frame length includes the 7 header bytes; a 300-byte frame gives 307, split
        // over out[3], out[4] = 38 and out[5] = 96 | 0x1F.
        out[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        out[4] = (byte) (length >> 3);
        // 0x1F and 0xFC set buffer fullness to all ones and the raw-block count field to 0,
        // meaning one block.
        out[5] = (byte) (((length & 7) << 5) | 0x1F);
        out[6] = (byte) 0xFC;
        System.arraycopy(frame, 0, out, 7, frame.length);
        return out;
    }

    /**
     * The written stream as a MediaDataSource: reads wait for data until it is closed. Data far
     * behind the reads is dropped, so a long stream does not grow without end.
     */
    private static final class StreamSource extends MediaDataSource {
        /**
         * Bytes more than 4 MiB behind the furthest read are dropped.
         */
        private static final int KEEP_BEHIND = 4 << 20;
        /**
         * Holds the stream from offset base; the first length bytes are valid.
         */
        private byte[] data = new byte[1 << 20];
        private long base;
        private int length;
        /**
         * Furthest stream offset served so far; drops are based on it.
         */
        private long readMax;
        private boolean closed;

        synchronized void append(byte[] buf) {
            // Example: readMax 6 MiB with base 0 drops the first 2 MiB, shifts the rest down and
            // moves base to 2 MiB.
            int drop = (int) Math.max(0, readMax - KEEP_BEHIND - base);
            if (drop > 0) {
                System.arraycopy(data, drop, data, 0, length - drop);
                length -= drop;
                base += drop;
            }
            if (length + buf.length > data.length) {
                // Grows to twice the size, or to exactly what is needed when that is more.
                byte[] grown = new byte[Math.max(data.length * 2, length + buf.length)];
                System.arraycopy(data, 0, grown, 0, length);
                data = grown;
            }
            System.arraycopy(buf, 0, data, length, buf.length);
            length += buf.length;
            // Wakes any readAt waiting for these bytes.
            notifyAll();
        }

        @Override
        public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
            while (!closed && position >= base + length) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            // -1 is returned for bytes already dropped, or after close past the end;
            // MediaDataSource reads -1 as end of stream.
            if (position < base || position >= base + length)
                return -1;
            // Returns fewer bytes than asked when only part is buffered.
            int n = (int) Math.min(size, base + length - position);
            System.arraycopy(data, (int) (position - base), buffer, offset, n);
            readMax = Math.max(readMax, position + n);
            return n;
        }

        @Override
        public long getSize() {
            // -1 reports an unknown size, as for a live stream.
            return -1;
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
