/*
 * Drives a device's live preview, photo capture and recording through the static NvtKitFacade API.
 * Device queries run on new background threads, and only the player start is posted to the UI
 * thread through the Activity. startLivePlay stores its view arguments in static fields so that
 * resumeLivePlay, run after a photo, can restart the player with the same views. The flags
 * mLivePlaying and mRecording, shared by these threads, decide whether a pending player start
 * still runs and which path capture and toggling take. mEventHandler, registered by startLivePlay,
 * sets NvtKitFacade.controlEnabled, which gates takePhoto, toggleRecording and startRecord.
 */
package com.branefen.libnova;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnova.device.NvtKitModel;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.NetUtils;

import java.util.Map;

public class LivePlayManager {

    /**
     * View state from the latest startLivePlay call; resumeLivePlay reuses it to restart the
     * player.
     */
    private static Activity sActivity;

    private static Context sContext;

    private static FrameLayout sContainer;

    private static TextureView sTextureView;

    private static View.OnLayoutChangeListener sLayoutListener;

    public static String TAG = LivePlayManager.class.getSimpleName();

    private static LivePlayManager sInstance;

    public static LivePlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new LivePlayManager();
        }
        return sInstance;
    }

    private LivePlayManager() {
    }

    /**
     * Player message handler passed to startPlayer; each message must carry a non-null obj, since
     * its string form selects the action. "reSize" sets view mode 0, and the two BRC_LEVEL strings
     * are accepted and ignored. The no-argument Handler binds to the Looper of the thread that
     * first loads this class.
     */
    private static Handler sHandler = new Handler(){

        @Override
        public void handleMessage(android.os.Message msg) {
            String str = msg.obj.toString();

            switch (str){
                case "reSize":
                    LogUtils.e(TAG,"reSize");
                    NvtKitFacade.setViewMode(0);
                    break;
                case "BRC_LEVEL_UP":
                case "BRC_LEVEL_DOWN":
                    break;
            }
        }
    };

    /**
     * Returns at once; the outcome arrives through the callback: onLiveViewReady on the UI thread
     * after the player starts, onLiveViewFailed on the worker thread when queryStatus(1) returns
     * null. After a non-null reply the worker waits 1 s before posting the start.
     */
    public void startLivePlay(final Activity activity, final Context context, final FrameLayout container,
                              final TextureView textureView, final View.OnLayoutChangeListener layoutListener,
                              final LiveViewCallback callback) {

        // Stored before the thread starts, so resumeLivePlay finds them once mLivePlaying turns
        // true.
        sActivity = activity;
        sContext = context;
        sLayoutListener = layoutListener;
        sContainer = container;
        sTextureView = textureView;

        LogUtils.e(TAG, "liveVideoPlay");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registered on every start, so device events go to this instance's mEventHandler
                // from here on.
                NvtKitFacade.setEventHandler(mEventHandler);
                String res = NvtKitFacade.queryStatus(1);
                if (res != null) {
                    // Set before the wait, so a stopLivePlay issued during startup will
                    // clear it.
                    mLivePlaying =true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the start when stopLivePlay or a failed resume cleared the
                            // flag during the wait.
                            if (!mLivePlaying) {
                                return;
                            }
                            LogUtils.e(TAG, "NVTKitModel.videoPlayForLiveView");
                            NvtKitModel.getInstance().syncDeviceTime();
                            NvtKitFacade.startPlayer(context, container, sHandler, textureView, layoutListener);
                            if (callback != null) {
                                callback.onLiveViewReady();
                            }
                        }
                    });
                    // Runs on the worker right after posting, not after the UI start has happened.
                    NvtKitFacade.queryCustomStatus();
                } else {
                    LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_MOVIE) failed");
                    mLivePlaying =false;
                    if (callback != null) {
                        callback.onLiveViewFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing unless playing. Clearing the flag first makes a pending UI start from
     * startLivePlay skip. Errors from stopPlayer are printed and the status query still runs.
     */
    public void stopLivePlay() {
        LogUtils.e(TAG, "stopLivePlay");

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mLivePlaying) {
                    mLivePlaying = false;
                    try {
                        NvtKitFacade.stopPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NvtKitFacade.queryCustomStatus();
                }
            }
        }).start();
    }
    //拍照
    public void takePhoto(PhotoCallback callback) {
        // With control disabled, onPhotoUnavailable runs at once on the caller's thread; otherwise
        // the outcome is reported from a worker thread. The recording flag is refreshed from
        // queryId first, and a positive number takes the in-recording path through queryModel.
        if (NvtKitFacade.controlEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String recTime = NvtKitFacade.queryId();
                        LogUtils.e(TAG, "NVTKitModel.qryRecTime(),recTime = " + recTime);
                        if (recTime != null) {
                            // A non-numeric reply throws here and is caught below, where
                            // onPhotoFailed is called. A null reply keeps the previous mRecording value.
                            int duration = Integer.parseInt(recTime);
                            // For example "0" clears the flag and "12" sets it.
                            mRecording = duration > 0;
                        }
                        LogUtils.e(TAG, "onTakePhoto,isRecording = " + mRecording);
                        // This path reports success only on a non-null queryModel reply and leaves
                        // the live view alone.
                        if (mRecording) {
                            String result = NvtKitFacade.queryModel();
                            LogUtils.e(TAG, "NVTKitModel.takePicOnrecord(),result = " + (result != null));
                            if (result == null) {
                                if (callback != null) {
                                    callback.onPhotoFailed();
                                }
                            } else if (callback != null) {
                                callback.onPhotoTaken();
                            }
                        } else {
                            // In this branch the device is switched with queryStatus(0), the photo is
                            // taken with queryAllParams, and live play is then resumed.
                            String ack = NvtKitFacade.queryStatus(0);
                            LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_PHOTO),ack = " + ack);
                            Map photo = null;
                            if (ack != null) {
                                photo = NvtKitFacade.queryAllParams();
                            }
                            // Runs whether or not the capture worked and starts its own thread, so
                            // the callback below can fire before live play is back.
                            resumeLivePlay();
                            if (callback != null) {
                                if (photo == null) {
                                    callback.onPhotoFailed();
                                } else {
                                    callback.onPhotoTaken();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onPhotoFailed();
                        }
                    }
                }
            }).start();
        } else if (callback != null) {
            callback.onPhotoUnavailable();
        }
    }
    /**
     * Reads the static view state saved by startLivePlay; the UI task is posted only while
     * mLivePlaying is true, which startLivePlay sets only after storing that state. A null reply
     * from queryStatus(1) clears mLivePlaying, so a later stopLivePlay does nothing.
     */
    private void resumeLivePlay() {
        LogUtils.e(TAG, "resumeLivePlay");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String ack = NvtKitFacade.queryStatus(1);
                LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_MOVIE),ack = " + (ack != null));
                if (ack != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Skips the restart when stopLivePlay ran during the 1 s wait; unlike
                    // startLivePlay, this check runs on the worker, before posting.
                    if (mLivePlaying) {
                        sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NvtKitFacade.startPlayer(sContext, sContainer, sHandler, sTextureView, sLayoutListener);
                                NvtKitModel.getInstance().syncDeviceTime();
                            }
                        });
                    }
                    NvtKitFacade.queryCustomStatus();
                } else {
                    mLivePlaying = false;
                }
            }
        }).start();
    }

    /**
     * onLiveViewReady is called on the UI thread, onLiveViewFailed on a worker thread.
     */
    public interface LiveViewCallback {
        void onLiveViewReady();

        void onLiveViewFailed();
    }

    /**
     * onPhotoUnavailable is called on the caller's thread, the other two on a worker thread.
     */
    public interface PhotoCallback {
        void onPhotoTaken();

        void onPhotoFailed();

        void onPhotoUnavailable();
    }


    /**
     * Cached recording state: set from a queryId reply in takePhoto and startRecord, and changed
     * by toggleRecording and startRecord when their device query succeeds.
     */
    private boolean mRecording = false;
    /**
     * True from a successful queryStatus(1) in startLivePlay until stopLivePlay or a failed
     * resume; checked before each player start.
     */
    private boolean mLivePlaying = false;

    /**
     * onNotReady runs on the caller's thread, the rest on the worker thread of toggleRecording.
     */
    public interface RecordCallback {

        void onNotReady();

        void onStarted();

        void onStartFailed();

        void onStopped();

        void onStopFailed();

    }

    /**
     * Chooses stop or start from the cached mRecording, not from the device; queryStatus(1) runs
     * first either way and its reply is only logged. A null reply to the stop or start query
     * reports failure and returns before the status refresh. Success flips mRecording, reports,
     * waits 100 ms and then calls queryCustomStatus.
     */
    public void toggleRecording(RecordCallback callback) {
        LogUtils.e(TAG, "onTakeRecord");
        if (NvtKitFacade.controlEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String ack = NvtKitFacade.queryStatus(1);
                    LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_MOVIE),ack = " + (ack != null));
                    if (mRecording) {
                        ack = NvtKitFacade.queryInfoZero();
                        LogUtils.e(TAG, "NVTKitModel.recordStop(),ack = " + (ack != null));
                        if (ack == null) {
                            if (callback != null) {
                                callback.onStopFailed();
                            }
                            return;
                        }
                        mRecording = false;
                        if (callback != null) {
                            callback.onStopped();
                        }
                    } else {
                        ack = NvtKitFacade.queryFirstInfo();
                        LogUtils.e(TAG, "NVTKitModel.recordStart(),ack = " + (ack != null));
                        if (ack == null) {
                            if (callback != null) {
                                callback.onStartFailed();
                            }
                            return;
                        }
                        mRecording = true;
                        if (callback != null) {
                            callback.onStarted();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    NvtKitFacade.queryCustomStatus();
                }
            }).start();
        } else if (callback != null) {
            callback.onNotReady();
        }
    }
    public void startRecord() {

        LogUtils.e(TAG, "startRecord");

        if (NvtKitFacade.controlEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens when the queryId reply parses to a number above zero or
                    // mRecording is already true; a reply that isn't a number is printed and the
                    // cached flag is kept. A disabled control or a null queryFirstInfo reply ends
                    // the call with no report.
                    String recTime = NvtKitFacade.queryId();
                    LogUtils.e(TAG, "NVTKitModel.qryRecTime(),recTime = " + recTime);
                    if (recTime != null) {
                        try {
                            int duration = Integer.parseInt(recTime);
                            mRecording = duration > 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    //表示没有录像
                    if (!mRecording) {
                        String ack = NvtKitFacade.queryStatus(1);
                        LogUtils.e(TAG, "changeMode(NVTKitModel.MODE_MOVIE),ack = " + (ack != null));

                        ack = NvtKitFacade.queryFirstInfo();
                        LogUtils.e(TAG, "NVTKitModel.recordStart(),ack = " + (ack != null));
                        if (ack == null) {
                            return;
                        }
                        mRecording = true;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NvtKitFacade.queryCustomStatus();
                    }
                }
            }).start();
        }
    }

    /**
     * Device event handler registered in startLivePlay; each message must carry a non-null obj.
     * Substring tests run first, so a value containing "&", "qwer" or "SocketHBModel" never
     * reaches the exact matches below. Those branches and the listed numeric values change no
     * state. The no-argument Handler binds to the Looper of the thread that constructs the
     * singleton.
     */
    private Handler mEventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String val = msg.obj.toString();
            LogUtils.e(TAG, "eventHandler,handleMessage info=" + val);
            if (NetUtils.contains(val, "&")) {
                val.split("&");
            } else if (NetUtils.contains(val, "qwer")) {

            } else if (NetUtils.contains(val, "SocketHBModel")) {

                if (NetUtils.contains(val, "on")) {

                } else if (NetUtils.contains(val, "off")) {

                }

            } else {
                if (val.equals("-9")
                        || val.equals(String.valueOf(6))
                        || val.equals(String.valueOf(1))
                        || val.equals(String.valueOf(2))
                        || val.equals(String.valueOf(7))
                        || val.equals(String.valueOf(-1001))
                        || val.equals(String.valueOf(-1002))) {

                } else if (val.equals(String.valueOf(9))) {
                    // Only "9" and "10" change controlEnabled, which takePhoto, toggleRecording
                    // and startRecord check before any work.
                    NvtKitFacade.controlEnabled = true;
                } else if (val.equals(String.valueOf(10))) {
                    NvtKitFacade.controlEnabled = false;
                } else if (val.equals(String.valueOf(8))) {

                    // Refresh the live view links in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Runs off the handler's thread; both links are copied only when
                            // MovieLiveViewLink is present, so a null map leaves the old links in
                            // place.
                            Map linkMap = NvtKitFacade.queryLinkMap();

                            if (linkMap != null && linkMap.get("MovieLiveViewLink") != null) {
                                NetUtils.movieLiveViewLink = linkMap.get("MovieLiveViewLink").toString();
                                NetUtils.photoLiveViewLink = linkMap.get("PhotoLiveViewLink").toString();
                            }

                        }
                    }).start();
                }
            }
        }
    };
}
