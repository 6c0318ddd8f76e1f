/*
 * Drives remote live viewing of a bound device's camera through one shared presenter. It asks the
 * remote API to start a live session, then waits for a pushed stream address or falls back to a
 * fixed address built from the device IMEI, plays that address in the attached player view, and
 * retries when the player does not connect. Player events, pushed messages and API answers all
 * arrive as callbacks and meet in shared state: liveActive, urlRequesting, retryCount and the
 * delayed tasks on mainHandler. attach must run before any call that touches the player view, and
 * release undoes its registration, pending tasks, player and watch timer.
 */
package com.branefen.aicar.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AppConstants;
import com.branefen.aicar.msg.SysMsgCenterManager;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;
import com.branefen.libaccount.http.inface.dvr4G.IVideoPlayMsgCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteVideoLiveCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteVideoOperateCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class LivePlayPresenter implements GlVideoPlayerView.PlayerEventListener,
        IVideoPlayMsgCallBack, RemoteVideoLiveCallBack, RemoteVideoOperateCallBack {

    private String TAG = LivePlayPresenter.class.getSimpleName();

    private GlVideoPlayerView playerView;
    private Context context;

    /**
     * Operation codes passed to takeMedia; the code also picks the cooldown length and which wait
     * message is shown.
     */
    private final int OP_PHOTO = 1, OP_RECORD = 2;

    /**
     * Ends a session at the watch limit; replaced on each onPreparing and dropped by
     * cancelWatchTimer.
     */
    private Timer playTimer;
    /**
     * Set true only when the API confirms a start ("1"), and set false on a confirmed stop ("2")
     * or on release; pushed URLs, the fallback address and the watch limit act only while it is
     * true.
     */
    private boolean liveActive = false;
    private int mode = 1;

    /**
     * Start of the current viewing, from which pause and retry report watched seconds; reset on
     * each start request and each retry.
     */
    private long startTime = System.currentTimeMillis();

    private boolean fullscreenEnabled = true;

    public void setFullscreenEnabled(boolean val) {
        this.fullscreenEnabled = val;
    }

    private OperateLimitListener operateListener;

    public interface OperateLimitListener {
        void onOperateLimited();
    }

    public void setOperateListener(OperateLimitListener listener) {
        this.operateListener = listener;
    }

    private boolean urlPending = false;
    private boolean errorToastEnabled = false;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; handleMessage is empty because only Runnables are posted.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Set by playByUrl and cleared by the next prepared check; while it is set, pushed URLs are
     * not played, so they do not cut off the fallback stream.
     */
    private boolean urlRequesting = false;

    /**
     * Kept as fields so that removeCallbacks gets the very instance that was posted; a fresh
     * method reference would not match it.
     */
    private Runnable urlTimeoutTask = this::playByUrl;

    private Runnable preparedTimeoutTask = this::onPreparedTimeout;

    /**
     * -1 means idle or reset, and a user start sets it to 0; each failed prepared check adds one.
     * Values 1 to 11 send another start request, and any other value reports error -110 to the
     * player. For example, after a user start the eleventh failed check reaches 11 and retries,
     * while the twelfth reaches 12 and reports the error. After a reset, the first failed check
     * reaches 0 and reports the error at once.
     */
    private int retryCount = -1;

    public LivePlayPresenter() {
    }

    public void enableErrorToast() {
        errorToastEnabled = true;
    }

    public void disableErrorToast() {
        errorToastEnabled = false;
    }

    @Override
    public void onStartRequested() {
        LogUtils.v(new Object[]{TAG, "onClickStartBtn"});
        // Zero rather than -1 lets the first failed prepared check count as retry 1.
        retryCount = 0;
        requestStartLive();
        startTime = System.currentTimeMillis();
        mainHandler.post(LivePlayPresenter::showLiveStartToast);

        UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "4G");
    }

    private static void showLiveStartToast() {
        ToastHelper.showLongResId(R.string.public_remote_live_play);
    }

    @Override
    public void onPreparing() {
        LogUtils.v(new Object[]{TAG, "onPlayerPrepared"});
        urlPending = true;

        // Only one limit timer may run per session, so any earlier one is dropped first.
        cancelWatchTimer();
        final Timer timer = new Timer();
        playTimer = timer;
        // a single viewing session is limited to 3 minutes
        timer.schedule(new TimerTask() {
            private void stopForWatchLimit() {
                requestStopLive();
                resetLiveState();
                // The reported duration is the fixed limit, not a measured time.
                UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent(getDeviceTypeName(), "4G", "180.000");
                ToastHelper.showShortText("单次观看限时3分钟，如需继续观看，请点击播放！");
            }

            @Override
            public void run() {
                LogUtils.v(new Object[]{TAG, "定时器任务"});

                if (liveActive) {
                    // run executes on the Timer's own thread, so the stop and the toast are posted
                    // to the handler.
                    mainHandler.post(this::stopForWatchLimit);
                }

                // Cancelling inside run makes this periodic schedule fire once, 180000 ms after
                // preparation.
                timer.cancel();
            }
        }, 180000L, 180000L);
    }

    @Override
    public void onPlaybackPaused() {
        LogUtils.v(new Object[]{TAG, "onPlayerPause"});
        if (liveActive) {
            // Elapsed milliseconds become seconds as a double, for example 95400 ms is reported as
            // "95.4".
            double seconds = ((double) (System.currentTimeMillis() - startTime)) / 1000;
            UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent(getDeviceTypeName(), "4G", String.valueOf(seconds));
            requestStopLive();
        }
    }

    @Override
    public void onRetry() {
        LogUtils.v(new Object[]{TAG, "onVideoPlayerStop"});
        if (liveActive) {
            // Retry stops before reporting and pause reports before stopping; both act only while
            // a session is active.
            requestStopLive();
            double seconds = ((double) (System.currentTimeMillis() - startTime)) / 1000;
            UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent(getDeviceTypeName(), "4G", String.valueOf(seconds));
        }
    }

    @Override
    public void onNetworkError() {
        LogUtils.d(new Object[]{TAG, "onVideoPlayerTimeOut"});
        requestStopLive();
        ToastHelper.showShortText("直播内容请求失败，请重试");
    }

    @Override
    public void onSwitchCameraClick() {
        // While playing, the view is reset and the session stopped before the switch, and
        // onStartRequested runs 1000 ms later so the new camera's stream is requested; when not
        // playing, only the device switch happens.
        if (isPlayerReady()) {
            resetLiveState();
            BindDevicesManager.getInstance().switchDvrCameraR9();
            requestStopLive();
            mainHandler.postDelayed(this::onStartRequested, 1000);
        } else {
            BindDevicesManager.getInstance().switchDvrCameraR9();
        }

        // Runs after the switch so the view's facing matches the manager's current direction.
        syncCameraDirection();
    }

    public void syncCameraDirection() {
        boolean isFront = BindDevicesManager.getInstance().isCurCameraDirFront();
        playerView.setCameraFacing(isFront);
    }

    private boolean isPlayerReady() {
        return playerView.isPlaying2();
    }

    public static LivePlayPresenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must come before any method that reads playerView. liveActive is cleared so that no earlier
     * session lets pushed URLs play.
     */
    public void attach(Context ctx, GlVideoPlayerView playerView, ImageView savedRestartBtn) {
        this.context = ctx;
        this.playerView = playerView;

        SysMsgCenterManager.getInstance().registerListener(this);

        liveActive = false;

        initPlayerView();
    }

    private void initPlayerView() {
        playerView.setRecordState(true);
        playerView.setShowFullscreenBtn(true);
        playerView.setListener(this);

        playerView.setFullScreenBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing while fullscreen is disabled, and it opens fullscreen
                // only during playback.
                if (!fullscreenEnabled) {
                    return;
                }

                if (playerView.isPlaying2()) {
                    playerView.openFullscreen();
                } else {
                    ToastHelper.showShortText("视频未开始播放");
                }
            }
        });

        syncSwitchCameraAvailability();
        syncCameraDirection();
    }

    @Override
    public void onRecvVideoPlayMsg(PushJlySysMsgBean recvMsgBean) {
        LogUtils.v(new Object[]{TAG, "onRecvVideoPlayMsg-收到推送直播流，准备播放"});
        // A push that arrives with no active session asks the device to stop streaming.
        if (!liveActive) {
            requestStopLive();
            return;
        }

        // Only report reason 15 with a non-empty URL is played; any other push is ignored.
        if (recvMsgBean.getReportReason() == 15 && !TextUtils.isEmpty(recvMsgBean.getUrl())) {
            // The pushed address arrived, so the playByUrl fallback must not run.
            mainHandler.removeCallbacks(urlTimeoutTask);

            String url = recvMsgBean.getUrl();
            LogUtils.v(new Object[]{TAG, "live play-> onRecvVideoPlayMsg 直播地址" + " getUrl:" + url});

            urlPending = false;

            // Skipped while the player reports state 2 or a fallback is in flight; otherwise the
            // old stream stops, the pushed URL plays and a check runs 3000 ms later.
            if (playerView.getCurrentState() != 2 && !urlRequesting) {
                mainHandler.removeCallbacks(preparedTimeoutTask);
                playerView.stopPlayback();
                playerView.setLiveStreamUrlAndPlayNow(url);
                mainHandler.postDelayed(preparedTimeoutTask, 3000);
            }
        }
    }

    private void cancelWatchTimer() {
        try {
            if (playTimer != null) {
                playTimer.cancel();
            }
            playTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteVideoLiveSuccess(String type, String result) {
        LogUtils.v(new Object[]{TAG, "live play-> onRemoteVideoLiveSuccess:" + result});
        // "1" confirms a start and "2" confirms a stop; any other result changes nothing.
        if (result.equals("1")) {
            setLiveActive(true);
            // Gives the push 2000 ms to deliver an address before playByUrl takes over.
            scheduleUrlTimeout();
        } else if (result.equals("2")) {
            setLiveActive(false);
            cancelWatchTimer();
            resetLiveState();
        }
    }

    @Override
    public void onRemoteVideoLiveFailure(int errorNo, String errorMsg) {
        LogUtils.v(new Object[]{TAG, "live play-> onRemoteVideoLiveFailure,errorMsg is = " + errorMsg});

        // Codes 1114 and 4063 show the server's message, and 4063 also marks the device unbound;
        // every other code goes to handleLiveError. Each path is posted so the toasts and player
        // calls run on the handler's thread.
        if (errorNo == 1114) {
            mainHandler.post(() -> showErrorAndReset(errorMsg));
        } else if (errorNo == 4063) {
            mainHandler.post(() -> showErrorResetAndUnbind(errorMsg));
        } else {
            mainHandler.post(() -> handleLiveError(errorNo));
        }
    }

    private void showErrorAndReset(String msg) {
        ToastHelper.showShortText(msg);
        resetLiveState();
    }

    private void showErrorResetAndUnbind(String msg) {
        ToastHelper.showShortText(msg);
        resetLiveState();
        BindDevicesManager.getInstance().pfdDeviceUnbinded();
    }

    private void handleLiveError(int errorNo) {
        // The generic toast appears only after enableErrorToast; the toast with the code appears
        // only when AppSrcConst.featureEnabled is set.
        if (errorToastEnabled) {
            ToastHelper.showShortText("直播请求失败,请稍后重试");
        }

        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("直播接口请求失败，错误码" + errorNo);
            LogUtils.d(TAG, "直播接口请求失败，错误码" + errorNo);
        }

        resetLiveState();
    }

    public void setLiveActive(boolean val) {
        this.liveActive = val;
    }

    public void scheduleUrlTimeout() {
        LogUtils.v(new Object[]{TAG, "getRemoteVideoUrlTimeOut"});
        mainHandler.postDelayed(urlTimeoutTask, 2000L);
    }

    // no stream url pushed in time, play from the fixed live address instead
    public void playByUrl() {
        LogUtils.v(new Object[]{TAG, "PlayByUrl"});

        if (!liveActive) {
            return;
        }

        urlRequesting = true;
        String url;
        // Test builds choose the address by device kind and release builds use one address; the
        // live.media.url system property replaces the host part in every case, and IMEI plus
        // ".flv" is appended.
        if (HttpConst.IS_TEST) {
            url = isDvrDevice() ? System.getProperty("live.media.url", "http://live.test.media-host.example:9701") + "/live/"
                    : System.getProperty("live.media.url", "http://stream.test.media-host.example:60000") + "/live/";
        } else {
            url = System.getProperty("live.media.url", "http://live.media-host.example:9700") + "/live/";
        }
        url = url + BindDevicesManager.getInstance().getDeviceImei() + ".flv";

        LogUtils.v(new Object[]{TAG, "live play-> PlayByUrl is = " + url});
        urlPending = false;
        playerView.setLiveStreamUrlAndPlayNow(url);
        // The fallback is checked after 2000 ms, while a pushed URL gets 3000 ms.
        mainHandler.postDelayed(preparedTimeoutTask, 2000L);
    }

    public void onPreparedTimeout() {
        LogUtils.v(new Object[]{TAG, "preparedTimeOut 检验预览是否已经建立连接 "});
        // Any state other than 2 at check time counts as a failed connection.
        if (playerView.getCurrentState() != 2) {
            urlRequesting = false;
            retryCount++;
            LogUtils.v(new Object[]{TAG, "live play->  preparedTimeOut 预览流连接超时"});
            if (retryCount < 12 && retryCount > 0) {
                requestStartLive();
                startTime = System.currentTimeMillis();

                UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "4G");
            } else {
                playerView.forwardError(-110, 0);
            }
        } else {
            // Connected, so the flag is cleared and later pushed URLs may play again.
            urlRequesting = false;
        }
    }

    /**
     * Maps the current device id to the name used in usage reports; an unknown id gives "".
     */
    private String getDeviceTypeName() {
        int devId = BindDevicesManager.getInstance().getCurDeviceId();
        if (devId == HttpConst.DEVICE_ID_DVR_PFD_R9.intValue()) {
            return "R9";
        } else if (devId == HttpConst.DEVICE_ID_DVR_PFD.intValue()) {
            return "PFD";
        } else if (devId == HttpConst.DEVICE_ID_DVR_PFD_R8.intValue()) {
            return "R8";
        } else if (devId == HttpConst.DEVICE_ID_DVR_XJ.intValue() || devId == HttpConst.DEVICE_ID_DVR_XJ_LED.intValue()) {
            return "XJ";
        } else if (devId == HttpConst.DEVICE_ID_AIBOX.intValue()) {
            return "AIBOX";
        }
        return "";
    }

    /**
     * Only the R9, R8, XJ and XJ_LED ids count, so PFD and AIBOX get the second test address.
     */
    private boolean isDvrDevice() {
        return HttpConst.DEVICE_ID_DVR_PFD_R9.intValue() == BindDevicesManager.getInstance().getCurDeviceId() ||
                HttpConst.DEVICE_ID_DVR_PFD_R8.intValue() == BindDevicesManager.getInstance().getCurDeviceId() ||
                HttpConst.DEVICE_ID_DVR_XJ.intValue() == BindDevicesManager.getInstance().getCurDeviceId() ||
                HttpConst.DEVICE_ID_DVR_XJ_LED.intValue() == BindDevicesManager.getInstance().getCurDeviceId();
    }

    /**
     * Setting retryCount to -1 makes any later failed check report an error rather than retry. The
     * server session and liveActive are left as they are.
     */
    private void resetLiveState() {
        try {
            retryCount = -1;
            mainHandler.removeCallbacks(preparedTimeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerView.stopPlayback();
    }

    /**
     * "2" asks to stop and "1" asks to start; answers return through onRemoteVideoLiveSuccess or
     * onRemoteVideoLiveFailure on this presenter.
     */
    private void requestStopLive() {
        RemoteApiManager.getInstance().requestRemoteVideoLive("2", this);
    }

    private void requestStartLive() {
        RemoteApiManager.getInstance().requestRemoteVideoLive("1", this);
    }

    public void takePhoto() {
        takeMedia(OP_PHOTO);
    }

    public void recordVideo() {
        takeMedia(OP_RECORD);
    }

    private void takeMedia(int operateType) {
        long now = System.currentTimeMillis();
        // AppConstants.endTime holds the last accepted operation and AppConstants.startTime the
        // cooldown length. For example, after a photo sets a 10000 ms cooldown, a second call 4000
        // ms later fails this test.
        if (now - AppConstants.endTime > AppConstants.startTime) {
            AppConstants.count = operateType == OP_PHOTO ? 1 : 2;
            AppConstants.endTime = now;
            AppConstants.startTime = operateType == OP_PHOTO ? 10000L : 60000L;

            if (operateType == OP_PHOTO) {
                ToastHelper.showShortResId(R.string.public_remote_take_photo);
                RemoteApiManager.getInstance().remoteVideoLiveOpt("1", "", "2", this);
            } else {
                ToastHelper.showShortResId(R.string.public_remote_take_recorder);
                RemoteApiManager.getInstance().remoteVideoLiveOpt("2", "10", "4", this);
            }
        } else if (context != null) {
            // Whole seconds left, for example 10000 / 1000 - 4000 / 1000 = 6.
            long remainSec = AppConstants.startTime / 1000 - (now - AppConstants.endTime) / 1000;
            try {
                String format = AppConstants.count == 1
                        ? String.format(context.getResources().getString(R.string.public_remote_take_photo_interval), String.valueOf(remainSec))
                        : String.format(context.getResources().getString(R.string.public_remote_take_recorder_interval), String.valueOf(remainSec));
                ToastHelper.showShortText(format);

                // The listener hears of a refusal by cooldown, and also of every operate failure.
                if (operateListener != null) {
                    operateListener.onOperateLimited();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoteVideoOperateSuccess(String type) {
    }

    @Override
    public void onRemoteVideoOperateFailure(int errorNo, String errorMsg) {
        // Shows the same messages as a live failure but leaves the player alone; the listener is
        // told on every failure code.
        if (errorNo == 1114) {
            mainHandler.post(() -> showToast(errorMsg));
        } else if (errorNo == 4063) {
            mainHandler.post(() -> showToastAndUnbind(errorMsg));
        }

        if (operateListener != null) {
            operateListener.onOperateLimited();
        }
    }

    private static void showToast(String msg) {
        ToastHelper.showShortText(msg);
    }

    private static void showToastAndUnbind(String msg) {
        ToastHelper.showShortText(msg);
        BindDevicesManager.getInstance().pfdDeviceUnbinded();
    }

    /**
     * Returns whatever backFromFullscreen reports for the given context.
     */
    public boolean isPlayerAttached(Context ctx) {
        return playerView.backFromFullscreen(ctx);
    }

    /**
     * Unlike resetLiveState, this also asks the server to stop when a session is active;
     * liveActive stays set until the API confirms "2".
     */
    public void stopPlayback() {
        try {
            retryCount = -1;
            mainHandler.removeCallbacks(preparedTimeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerView.stopPlayback();

        if (liveActive) {
            requestStopLive();
        }
    }

    /**
     * Unregisters first, so no more pushes arrive, and removes both delayed tasks before the
     * player is released, so neither task can touch a released view.
     */
    public void release() {
        SysMsgCenterManager.getInstance().unregisterListener(this);

        mainHandler.removeCallbacks(urlTimeoutTask);
        mainHandler.removeCallbacks(preparedTimeoutTask);

        playerView.release();

        if (liveActive) {
            requestStopLive();
            setLiveActive(false);
        }
        cancelWatchTimer();
    }

    /**
     * The switch button is shown only when the bind manager reports that the current device can
     * switch cameras.
     */
    private void syncSwitchCameraAvailability() {
        setCameraSwitchEnabled(BindDevicesManager.getInstance().isCurDeviceCanSwitchCamera());
    }

    public void setCameraSwitchEnabled(boolean visible) {
        playerView.setSwitchCameraVisible(visible);
    }

    /**
     * The instance is created on the first getInstance call, and class initialisation makes sure
     * that happens only once.
     */
    private static class InstanceHolder {
        private static final LivePlayPresenter instance = new LivePlayPresenter();
    }
}
