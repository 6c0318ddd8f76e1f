// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager (unserved): the one
// shared media player (an IjkMediaPlayer stand-in, so android.media.MediaPlayer) and the player
// view it plays for. A prepare that does not finish within the timeout reports error -110.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GSYVideoManager {
    public static final int TIMEOUT_ERROR = -110;
    private static GSYVideoManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = () -> onError(TIMEOUT_ERROR, 0);
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private int timeOut = 8000;
    private IjkMediaPlayer player;
    private boolean prepared;
    private Surface surface;
    private StandardGSYVideoPlayer listener;

    public static synchronized GSYVideoManager instance() {
        if (instance == null)
            instance = new GSYVideoManager();
        return instance;
    }

    public void setOptionModelList(List<VideoOptionModel> list) {
        optionModelList = list;
    }

    /** Time in ms a prepare may take; the stand-in does not reconnect by itself. */
    public void setTimeOut(int timeOut, boolean needReconnect) {
        this.timeOut = timeOut;
    }

    /** Plays url for view, ending what played before. */
    public void prepare(StandardGSYVideoPlayer view, String url, boolean looping) {
        releaseMediaPlayer();
        if (listener != null && listener != view)
            listener.onCompletion();
        listener = view;
        Debuger.printfLog("prepare " + url + " (kernel asked: "
                + PlayerFactory.getPlayManager().getSimpleName() + ")");
        // The player is made and prepared on the calling thread, and its listeners fire there. The
        // library's manager is not given a view: it takes url, headers, speed and cache settings,
        // and prepares on its own handler thread.
        IjkMediaPlayer p = new IjkMediaPlayer();
        player = p;
        for (VideoOptionModel option : optionModelList)
            option.applyTo(p);
        p.setOnPreparedListener(mp -> {
            handler.removeCallbacks(timeoutTask);
            prepared = true;
            if (listener != null)
                listener.onPrepared();
        });
        p.setOnCompletionListener(mp -> {
            if (listener != null)
                listener.onAutoCompletion();
        });
        p.setOnErrorListener((mp, what, extra) -> {
            onError(what, extra);
            return true;
        });
        p.setOnInfoListener((mp, what, extra) -> {
            if (listener != null)
                listener.onInfo(what);
            return true;
        });
        try {
            // The url goes to the player as given, with no caching proxy, even where the view
            // asked to cache while playing.
            p.setDataSource(url);
            p.setLooping(looping);
            if (surface != null)
                p.setSurface(surface);
            p.prepareAsync();
            handler.postDelayed(timeoutTask, timeOut);
        } catch (Exception e) {
            handler.post(() -> onError(-10000, 0));
        }
    }

    private void onError(int what, int extra) {
        handler.removeCallbacks(timeoutTask);
        if (listener != null)
            listener.onError(what, extra);
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (player != null)
            player.setSurface(surface);
    }

    public void start() {
        if (player != null && prepared)
            player.start();
    }

    public void pause() {
        if (player != null && prepared)
            player.pause();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(long position) {
        if (player != null && prepared)
            player.seekTo(position);
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    public StandardGSYVideoPlayer getListener() {
        return listener;
    }

    /** The playing media goes on in another view (fullscreen and back). */
    public void handOver(StandardGSYVideoPlayer view) {
        listener = view;
        view.takeDisplay();
    }

    public void releaseMediaPlayer() {
        handler.removeCallbacks(timeoutTask);
        if (player != null)
            player.release();
        player = null;
        prepared = false;
    }

    /** Ends playback; the view that played goes back to its normal state. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        StandardGSYVideoPlayer view = manager.listener;
        manager.listener = null;
        manager.releaseMediaPlayer();
        if (view != null)
            view.onCompletion();
    }

    /** Closes a fullscreen player opened in context's activity; false when none is open. */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity))
            return false;
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        View full = content.findViewById(StandardGSYVideoPlayer.FULLSCREEN_ID);
        if (!(full instanceof StandardGSYVideoPlayer))
            return false;
        ((StandardGSYVideoPlayer) full).closeFullscreen();
        return true;
    }
}
