/*
 * Holds one libVLC instance and its media player in static fields, and renders a network stream or
 * local file into a TextureView or SurfaceView. createPlayer frees any earlier player, asks the
 * device to stream for RTSP links, and sets restarting; LogcatMonitor's loop runs on that flag,
 * and releasePlayer and NvtKitFacade.stopPlayer clear it. MediaEventListener and sendBitrateEvent
 * report through eventHandler, and applyViewSize fits the video to the window according to
 * viewMode. The constructor only stores the Context, which createPlayer needs for LibVLC and
 * applyViewSize casts to Activity.
 */
package com.tortetec.nvtkit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.tortetec.wifi.util.NetUtils;

public final class VideoEngine {
    private static Context context;
    private static FrameLayout layout;
    private static TextureView textureView;
    private static SurfaceView surfaceView;
    /**
     * Set by createPlayer and null until its first call; MediaEventListener, sendBitrateEvent and
     * createPlayer's own "reSize" message all post what=1 messages to it.
     */
    static Handler eventHandler;

    static {
        // A Handler is created on class load but not kept
        new Handler();
    }

    private static LibVLC libVlc = null;
    static MediaPlayer mediaPlayer = null;
    private static int viewMode;
    /**
     * True while device streaming is running for an RTSP player; LogcatMonitor keeps looping only
     * while it stays true.
     */
    public static boolean restarting = false;
    private static int retryDelay = 300;
    /**
     * The instance constructor writes the static context, so each new VideoEngine replaces the
     * Context used by every player.
     */
    public VideoEngine(Context context) {
        this.context = context;
    }
    public static MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }
    /**
     * Needs a player from createPlayer and an Activity context, because applyViewSize uses both at
     * once.
     */
    public static void setViewMode(int mode){
        viewMode = mode;
        applyViewSize();
    }
    private static boolean rtspStream = false;
    public static void createPlayer(String uri,
                                    FrameLayout layout1,
                                    boolean addView,
                                    Handler handler,
                                    SurfaceView mSurfaceView,
                                    TextureView mTextureView,
                                    View.OnLayoutChangeListener onLayoutChangeListener) {

        Log.e("VideoEngine","createPlayer");
        // Releasing first keeps a single LibVLC and player alive, and also clears restarting
        // before it is set again below.
        releasePlayer();
        restarting = false;
        eventHandler = handler;
        if(NetUtils.contains(uri,"rtsp"))
            rtspStream = true;
        // Only RTSP links with addView start device streaming and turn on restarting, which lets
        // LogcatMonitor run.
        if (addView&&rtspStream){
            NvtKitClient.startStreaming();
            restarting = true;
        }

        ArrayList<String> options = new ArrayList<>();

        libVlc = new LibVLC(context,options);
        Log.e("VideoEngine","mLibVLC.version : "+ libVlc.version());
        mediaPlayer = new MediaPlayer(libVlc);
        layout = layout1;
        surfaceView = mSurfaceView;
        textureView = mTextureView;
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (textureView != null) {
            vout.setVideoView(textureView);
        } else {
            vout.setVideoView(surfaceView);
        }
        vout.attachViews();

        Media uri1 = new Media(libVlc, Uri.parse(uri));
        uri1.release();

        // Text containing "://" is parsed as a URI; anything else is opened as a file path.
        uri1 = NetUtils.contains(uri.toString(), "://") ?
                // Streaming
                new Media(libVlc,Uri.parse(uri)) :
                // Local file
                new Media(libVlc, uri.toString());
        mediaPlayer.setMedia(uri1);
        mediaPlayer.setEventListener(eventListener);
        // Only this local Media reference is released, after the media has been handed to the
        // player.
        uri1.release();
        mediaPlayer.play();
        layout.addOnLayoutChangeListener(onLayoutChangeListener);
        // The "reSize" message is posted right after play starts, so the handler can size the
        // view.
        Message message = eventHandler.obtainMessage(1, "reSize");
        eventHandler.sendMessage(message);
    }

    private static MediaPlayer.EventListener eventListener = new MediaEventListener() ;

    /**
     * true sends "BRC_LEVEL_UP" and false sends "BRC_LEVEL_DOWN"; LogcatMonitor sends false
     * whenever the log shows dropped frames.
     */
    public static void sendBitrateEvent(boolean over){
        eventHandler.sendMessage(eventHandler.obtainMessage(1,over?"BRC_LEVEL_UP":"BRC_LEVEL_DOWN"));
    }

    /**
     * restarting is false while startStreaming runs and true once it returns; the 60 ms sleep
     * blocks the caller.
     */
    public static void restartStream() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        restarting = false;
        NvtKitClient.startStreaming();
        restarting = true;
    }

    public static void releasePlayer() {

        // Before the first createPlayer this returns at once, so restarting keeps its current
        // value.
        if (libVlc == null) return;
        restarting = false;
        // Order matters: the player stops and detaches its views before the player and then the
        // LibVLC instance are released.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Stops and replays the current media on the same player; LogcatMonitor calls this once its
     * retries run out.
     */
    public static void replay() {
        mediaPlayer.stop();
        mediaPlayer.play();
    }

    public static boolean isRestarting() {
        return restarting;
    }
    public static void applyViewSize(){
        int screenWidth = ((Activity) context).getWindow().getDecorView().getWidth();
        int screenHeight = ((Activity) context).getWindow().getDecorView().getHeight();
        // The decor view measures 0 before the first layout pass; then nothing is resized or
        // scaled.
        if(screenWidth*screenHeight==0){
            Log.e("VideoEngine", "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
        // The view in use and its container are both set to MATCH_PARENT before the video is
        // scaled inside them.
        ViewGroup.LayoutParams lp = textureView != null ? textureView.getLayoutParams() : surfaceView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (textureView != null)
            textureView.setLayoutParams(lp);
        else
            surfaceView.setLayoutParams(lp);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(layoutParams);
        // Mode 0 clears the aspect ratio and uses scale 0, libVLC's fit-to-window setting; modes 3
        // and 4 force 16:9 or 4:3, mode 5 shows at scale 1, and any other value changes nothing.
        switch (viewMode){
            case 0:{
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            }

            case 1:
            case 2:{
                // Without a current video track, for example before decoding starts, modes 1 and 2
                // leave the scale and aspect ratio as they are.
                Media.VideoTrack media = mediaPlayer.getCurrentVideoTrack();
                if(media!=null) {
                    // orientations 5 and 6 have width and height swapped
                    final boolean videoSwapped = media.orientation == 5 ||
                            media.orientation == 6;

                    if (viewMode == 1) {
                        int videoWidth = media.width;
                        int videoHeight = media.height;
                        if (videoSwapped) {
                            videoHeight = media.width;
                            videoWidth = media.height;
                        }
                        // Corrects the width for non-square pixels with integer math; for example,
                        // 720x576 with a 16:15 ratio becomes 768 wide.
                        if (media.sarNum != media.sarDen)
                            videoWidth = videoWidth * media.sarNum / media.sarDen;
                        float ar = videoWidth / (float) videoHeight;
                        float dar = screenWidth / (float) screenHeight;
                        float scale;
                        // The scale fills the screen along the tighter axis. For a 1280x720 video
                        // on a 1080x1920 screen, the video ratio is 1.78 and the screen ratio
                        // 0.56, so the scale is 1920/720, about 2.67.
                        if (dar >= ar)
                            scale = screenWidth / (float) videoWidth;
                        else
                            scale = screenHeight / (float) videoHeight;
                        mediaPlayer.setScale(scale);
                        mediaPlayer.setAspectRatio(null);
                    } else {
                        mediaPlayer.setScale(0);
                        // Stretches to the screen's shape: a 1080x1920 screen gives "1080:1920",
                        // or "1920:1080" for a rotated video.
                        mediaPlayer.setAspectRatio(!videoSwapped ? "" + screenWidth + ":" + screenHeight
                                : "" + screenHeight + ":" + screenWidth);
                    }
                }
                break;
            }
            case 3:{
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            }
            case 4: {
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            }
            case 5: {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
            }
        }
    }
}
