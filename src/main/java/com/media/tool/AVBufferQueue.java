package com.media.tool;

import java.util.LinkedList;

/**
 * The packets a MediaPlayer receives, kept for a MediaRecorder while it records, with the
 * stream's configs. Recording starts at the next video key frame, so the file opens decodable.
 */
public class AVBufferQueue {
    private final LinkedList<MediaPacket> packets = new LinkedList<>();
    private byte[] audioConfig;
    private byte[] videoConfig;
    private byte[] aacPacket;
    private boolean recording;
    private boolean keyFrameSeen;
    private long startTime;

    public synchronized void setAudioConfig(byte[] config) {
        audioConfig = config;
    }

    public synchronized void setVideoConfig(byte[] config) {
        videoConfig = config;
    }

    public synchronized byte[] getAudioConfig() {
        return audioConfig;
    }

    public synchronized byte[] getVideoConfig() {
        return videoConfig;
    }

    /** The first audio packet received, whose ADTS header describes the audio. */
    public synchronized byte[] getAacPacket() {
        return aacPacket;
    }

    /** type 0 is audio, 1 video; the data is copied, as the sender may reuse its array. */
    public synchronized void addPacket(byte[] data, int len, int type) {
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        if (type == MediaPacket.TYPE_AUDIO && aacPacket == null)
            aacPacket = copy;
        if (!recording)
            return;
        MediaPacket packet = new MediaPacket(copy, len, type, 0);
        if (!keyFrameSeen) {
            if (!packet.isKeyFrame())
                return;
            keyFrameSeen = true;
            startTime = System.currentTimeMillis();
        }
        packet.mPTS = System.currentTimeMillis() - startTime;
        packets.add(packet);
    }

    /** The oldest queued packet, or null when none is waiting. */
    public synchronized MediaPacket pollPacket() {
        return packets.poll();
    }

    public synchronized void startRecording() {
        packets.clear();
        keyFrameSeen = false;
        recording = true;
    }

    public synchronized void stopRecording() {
        recording = false;
        packets.clear();
    }
}
