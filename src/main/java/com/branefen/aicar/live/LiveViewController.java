/*
 * Controls the camera's live preview and remote capture. startLivePlay fetches the stream URL off
 * the UI thread and plays it on the UI thread through a lazily created VideoPlayer, while
 * stopLivePlay and release stop or tear that player down under the instance lock. takePhoto and
 * startRecord call the device service on worker threads, and only when NvtKitFacade.controlEnabled
 * is set. The playing and recording flags are shared across these threads, and PlayerListener
 * events are passed on to the PlayCallback given to the latest startLivePlay.
 */
package com.branefen.aicar.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.NetUtils;

import java.util.Map;

/**
 * 实时视频预览管理类
 */
public class LiveViewController {
    /**
     * Created lazily on the first getInstance call.
     */
    private static LiveViewController instance;
    public static String TAG = LiveViewController.class.getSimpleName();

    // 预览相关
    private VideoPlayer player;
    /**
     * Kept beyond the call, overwritten by each startLivePlay and cleared by release.
     */
    private static Activity activity;
    /**
     * These references are static, so they outlive any single start call until release clears
     * them.
     */
    private static Context context;
    private static View.OnLayoutChangeListener layoutListener;
    private static FrameLayout container;
    private static TextureView textureView;


    // 播放状态
    private boolean recording = false;
    /**
     * Set on the UI thread when playback starts and cleared by stopLivePlay, release and
     * onStatusChanged. stopLivePlay calls player.stop only while it is true.
     */
    private boolean playing = false;



    public static LiveViewController getInstance() {
        if (instance == null) {
            instance = new LiveViewController();
        }
        return instance;
    }

    private LiveViewController() {
    }

    /**
     * Replaced by each startLivePlay call; playerListener reads it whenever the player reports an
     * event.
     */
    private PlayCallback callback;


    /**
     * 初始化并启动直播流
     */
    public void startLivePlay(final Activity activity, Context mContext, final FrameLayout mFlPlayerContainer, TextureView mTxvLiveView,
                              View.OnLayoutChangeListener layoutListener,
                              PlayCallback callback) {
        LiveViewController.activity = activity;
        LiveViewController.context = mContext;
        LiveViewController.layoutListener = layoutListener;
        LiveViewController.container = mFlPlayerContainer;
        LiveViewController.textureView = mTxvLiveView;
        this.callback = callback;

        LogUtils.e(TAG, "liveVideoPlay");
        // The link lookup runs off the UI thread, and playback is then posted back to the UI
        // thread through the given activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = LyService.getInstance().getMovieLiveViewLink();

                // 切换到主线程进行播放
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playing = true;
                        // The player is created once and reused by later calls until release sets
                        // it to null. initView attaches it to the container passed on that first
                        // call.
                        if (player == null) {
                            player = new LiveStreamController();
                            player.initView(mFlPlayerContainer, playerListener);
                        }
                        player.play(url);
                    }
                });
            }
        }).start();
    }

    /**
     * 停止直播流
     */
    public void stopLivePlay() {
        LogUtils.e(TAG, "stopLivePlay");

        // Stopping runs on a new thread and takes the instance lock, the same lock release holds,
        // so stop and destroy are never run on the player at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LiveViewController.this) {
                    if (playing) {
                        playing = false;
                        if (player != null) {
                            player.stop();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Destroys the player under the lock so that the next startLivePlay builds a new one, then
     * clears the stored static references.
     */
    public void release() {
        synchronized (this) {
            if (player != null) {
                playing = false;
                player.destroy();
                player = null;
            }
        }
        activity = null;
        context = null;
        layoutListener = null;
        container = null;
        textureView = null;
    }


    /**
     * Passes player events on to the current PlayCallback; onStarted does nothing.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onError() {
            if (callback != null) {
                callback.onPlayFailed();
            }
        }

        // Clears playing whatever the argument is, then reports onPlayStarted.
        @Override
        public void onStatusChanged(boolean playing) {
            LiveViewController.this.playing = false;
            if (callback != null) {
                callback.onPlayStarted();
            }
        }
    };

    /**
     * A static Handler created without a Looper argument, so it binds to the Looper of the thread
     * that initializes the class. msg.obj must be non-null, or toString throws.
     */
    private static Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = msg.obj.toString();
            switch (info) {
                case "BRC_LEVEL_UP":
                    break;
                case "BRC_LEVEL_DOWN":
                    break;
                // A "reSize" message sets the view mode to 0. The two BRC messages and any other
                // text do nothing.
                case "reSize":
                    LogUtils.e(TAG, "reSize");

                    NvtKitFacade.setViewMode(0);
                    break;
            }
        }
    };

    /**
     * Messages carry status text. Codes 9 and 10 switch the control flag that takePhoto and
     * startRecord check, code 8 refreshes the live-view links, and the listed codes are skipped.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = msg.obj.toString();
            LogUtils.e(TAG, "eventHandler,handleMessage info=" + info);

            if (NetUtils.contains(info, "&")) {
                String[] parameters = info.split("&");

            } else if (NetUtils.contains(info, "qwer")) {

            } else if (NetUtils.contains(info, "SocketHBModel")) {
                if (NetUtils.contains(info, "on")) {
                } else if (NetUtils.contains(info, "off")) {
                }
            } else if (info.equals("-9")
                    || info.equals(String.valueOf(6))
                    || info.equals(String.valueOf(1))
                    || info.equals(String.valueOf(2))
                    || info.equals(String.valueOf(7))
                    || info.equals(String.valueOf(-1001))
                    || info.equals(String.valueOf(-1002))) {
                // 这些消息不做处理
            } else if (info.equals(String.valueOf(9))) {
                // 可以控制
                NvtKitFacade.controlEnabled = true;
            } else if (info.equals(String.valueOf(10))) {
                // 不可以控制
                NvtKitFacade.controlEnabled = false;
            } else if (info.equals(String.valueOf(8))) {
                // The link map is queried off the handler's thread. The photo link is updated only
                // when the movie link is present, and missing keys leave the NetUtils values
                // unchanged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> linkMap = NvtKitFacade.queryLinkMap();
                        if (linkMap != null && linkMap.get("MovieLiveViewLink") != null) {
                            NetUtils.movieLiveViewLink = linkMap.get("MovieLiveViewLink").toString();
                            if (linkMap.get("PhotoLiveViewLink") != null) {
                                NetUtils.photoLiveViewLink = linkMap.get("PhotoLiveViewLink").toString();
                            }

                        }
                    }
                }).start();
            }

        }
    };


    /**
     * 拍照
     */
    public void takePhoto(PhotoCallback callback) {
        // When control is disabled, the caller gets onPhotoUnavailable at once on its own thread.
        // Otherwise the result arrives on a worker thread.
        if (NvtKitFacade.controlEnabled) {
            // 在子线程进行拍照操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String NFno4 = null;
                        // The path returned by the service is what onPhotoTaken receives.
                        NFno4 = LyService.getInstance().getFilePath();
                        LogUtils.e(TAG, "NVTKitModel.takePhoto(),result = " + NFno4);

                        // A null path, like an exception, reports onPhotoError.
                        if (NFno4 != null && callback != null) {
                            // 拍照成功
                            callback.onPhotoTaken(NFno4);
                        } else if (callback != null) {
                            callback.onPhotoError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from the service is also reported as onPhotoError.
                        if (callback != null) {
                            callback.onPhotoError();
                        }
                    }
                }
            }).start();

        } else {
            // 不能拍照
            if (callback != null) {
                callback.onPhotoUnavailable();
            }
        }
    }


    /**
     * 开始录像
     */

    public void startRecord() {
        LogUtils.e(TAG, "startRecord");
        // Returns without any callback when control is disabled.
        if (!NvtKitFacade.controlEnabled) {
            return;
        }

        // 在子线程进行录像操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned text is read as the current recording time: "12" sets recording to
                // true and "0" sets it to false.
                String cammode = LyService.getInstance().getValue();
                LogUtils.e(TAG, "NVTKitModel.qryRecTime(),recTime = " + cammode);

                // A positive value means already recording; null, empty or non-numeric keeps the
                // previous flag.
                if (cammode != null && !cammode.isEmpty()) {
                    try {
                        int recTime = Integer.parseInt(cammode);
                        if (recTime > 0) recording = true;
                        else recording = false;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Starting takes two service calls in order, and the first result is only logged.
                // A null ack from the second leaves recording false, so a later call queries and
                // tries again.
                if (!recording) {
                    String ack = LyService.getInstance().getStatusAt(1);
                    LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_MOVIE),ack = " + (ack != null));

                    ack = LyService.getInstance().getStatusOn();
                    LogUtils.e(TAG, "NVTKitModel.recordStart(),ack = " + (ack != null));

                    if (ack == null) return;
                    recording = true;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * 拍照回调接口
     */
    public interface PhotoCallback {
        /**
         * onPhotoTaken and onPhotoError arrive on a worker thread, while onPhotoUnavailable
         * arrives on the caller's thread.
         */
        void onPhotoTaken(String filePath);

        void onPhotoError();

        void onPhotoUnavailable();
    }

    /**
     * 开始播放回调接口
     */
    public interface PlayCallback {
        /**
         * Sent from playerListener.onStatusChanged, while onPlayFailed is sent from onError; both
         * run on the thread the player reports on.
         */
        void onPlayStarted();

        void onPlayFailed();
    }


}
