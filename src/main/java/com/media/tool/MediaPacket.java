package com.media.tool;

/**
 * One audio (ADTS AAC) or video (H.264 Annex-B) packet queued for a MediaRecorder.
 */
public class MediaPacket {
    static final int TYPE_AUDIO = 0;
    static final int TYPE_VIDEO = 1;

    public byte[] mData;
    /** Presentation time in ms from the start of the recording. */
    public long mPTS;
    private final int length;
    private final int type;

    MediaPacket(byte[] data, int len, int type, long pts) {
        mData = data;
        length = len;
        this.type = type;
        mPTS = pts;
    }

    public int size() {
        return length;
    }

    public boolean isAudio() {
        return type == TYPE_AUDIO;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /** A video packet holding an IDR slice (NAL type 5). */
    public boolean isKeyFrame() {
        if (!isVideo())
            return false;
        for (int i = 0; i + 3 < length; i++) {
            int sc = utils.startCodeLength(mData, i);
            if (sc > 0 && i + sc < length && (mData[i + sc] & 0x1F) == 5)
                return true;
        }
        return false;
    }
}
