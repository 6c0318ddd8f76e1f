package com.branefen.aicar.model;

/**
 * One thumbnail of the video tailor's frame strip: its file, its index and its start second.
 */
public class FrameInfo {
    private final String thumbnailPath;
    private final int frameIndex;
    private final int timeSecond;

    public FrameInfo(String thumbnailPath, int frameIndex, int timeSecond) {
        this.thumbnailPath = thumbnailPath;
        this.frameIndex = frameIndex;
        this.timeSecond = timeSecond;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getTimeSecond() {
        return timeSecond;
    }
}
