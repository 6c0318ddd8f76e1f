// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (unserved; its native
// ffmpeg decoders are not rebuilt): plays through android.media.MediaPlayer. The ffmpeg options
// are kept but android.media has no use for them.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards each call to one android.media.MediaPlayer and wraps its callbacks so listeners receive
 * this object.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Map<String, Object> options = new LinkedHashMap<>();
    private String dataSource;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String url) throws IOException {
        dataSource = url;
        player.setDataSource(url);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
        dataSource = null;
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Narrows to int, so positions past Integer.MAX_VALUE milliseconds wrap, unlike ijkplayer,
     * which seeks with a long.
     */
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    /** Returning false also calls the completion listener, as android.media does. */
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    /**
     * Codes come from android.media, so ijkplayer's rotation code 10001 never arrives here.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
