// Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegProgress (unserved): how far a command
// has got.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    /** Percent done. */
    public final int progress;
    /** Media time reached, in ms. */
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
