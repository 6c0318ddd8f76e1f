/*
 * A FrameLayout that stacks a LottieAnimationView under a placeholder ImageView and drives both
 * from parameters resolved by an AssetsLoader. loadData registers loader callbacks and hands the
 * parameters over. When the loader reports back, onPrepared either applies speed, repeat count and
 * composition or JSON, optionally autoplays and reports completion, or falls back to the
 * placeholder. play2, playFrameRange and goToAndPlay2 pass their work to the loader's awaitAssets
 * rather than touching the view at once. While the loader reads the JSON it calls parsePlayers,
 * which may install a FramePlayController that play2 then prefers over plain progress playback.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.android.phone.lottie.ImageAssetDelegate;
import com.alipay.android.phone.lottie.LottieAnimationView;
import com.alipay.android.phone.lottie.LottieImageAsset;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.mobile.beehive.lottie.LottieEventLogger;
import com.mpaas.mobile.beehive.lottie.log.LottieLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包含assets资源的lottie播放器
 */
public class LottiePlayer extends FrameLayout implements Animator.AnimatorListener,
        AssetsLoader.PlayersParser {

    /**
     * Set only by parsePlayers when parsing yields at least one frame animation; while null, play2
     * falls back to goToAndPlay2(startProgress).
     */
    private FramePlayController playController; // 动画帧控制器
    protected LottieAnimationView lottieView; // LottieAnimationView
    protected ImageView placeholderView; // 占位图View
    /**
     * Holds every listener added through addAnimatorListener, this player included from the
     * constructor; each one is also attached to lottieView.
     */
    protected List<Animator.AnimatorListener> animatorListeners = new ArrayList<>(); // 监听器列表
    /**
     * Gets onPrepared when the loader reports data loaded, then onComplete or onError once
     * parameters are applied; may be null, so every call is guarded.
     */
    protected PlayerCallback statusListener;
    protected FillVariableValueListener fillVariableListener;
    protected boolean playing = false;
    /**
     * Start point for play2's fallback path; goToAndPlay2 resets it to 0 after each start, so a
     * value set here applies to one play only.
     */
    protected float startProgress = 0f;

    protected AssetsLoader dataManager; // 资源管理器
    protected String source = ""; // 播放器名称
    /**
     * Tag sent with each logged player event; copied from source in the constructor.
     */
    private String sourceId; // 播放器ID
    /**
     * Stamped by goToAndPlay2 when playback starts, and read with lastJsonMd5 so onPrepared can
     * detect the same JSON arriving again within 300 ms; -1 makes the first check fail because the
     * gap is huge.
     */
    private long lastPlayTime = -1L;// 上次播放时间
    /**
     * MD5 of the last JSON given to lottieView; null until the first JSON is applied.
     */
    private String lastJsonMd5 = null;// 上次播放的json的md5

    /**
     * Installed on lottieView by onPrepared; resolves each image by its asset id from the loader's
     * image map rather than from files.
     */
    private ImageAssetDelegate imageAssetDelegate =
            new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    final String id = asset.getId();

                    AnimationParams.ImageAsset imageAsset =
                            dataManager.getParams().getImageAssets().get(id);
                    // Success needs both a map entry and a decoded bitmap; if either is missing
                    // the fetch is logged as a failure.
                    if (imageAsset != null && imageAsset.getBitmap() != null) {
                        LottieEventLogger.logComponentEvent("loadImageSuccess", id);
                        LottieLog.info("LottiePlayer", "fetchBitmap success,id=" + id + "," + source);
                        return imageAsset.getBitmap();
                    }
                    LottieLog.error("LottiePlayer", "fetchBitmap failed,id=" + id + "," + source);
                    LottieEventLogger.logComponentEvent("loadImageFailed", id);
                    // The view switches to the placeholder only when one is configured; otherwise
                    // the animation goes on with the blank bitmap below.
                    if (!TextUtils.isEmpty(dataManager.getParams().getPlaceholder())) {
                        downgradeToPlaceholder2();
                    }
                    // 不返回null，返回1x1的空位图
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }
            };

    /**
     * 同一json在该毫秒间隔内被再次设置时，重新播放动画
     */
    private static final int MULTI_UPDATE_SWITCH_VALUE = 300;

    public LottiePlayer(Context context) {
        // The default source "unknown" also becomes the logged source id and the loader's name.
        this(context, "unknown");
    }

    /**
     * 构造方法
     *
     * @param source 播放器ID
     */
    public LottiePlayer(Context context, String source) {
        super(context);
        this.source = source;
        this.sourceId = source;
        dataManager = new AssetsLoader(getContext(), this.source);
        lottieView = new LottieAnimationView(context);
        placeholderView = new ImageView(context);
        // The placeholder is added second, so it draws above the animation whenever both are
        // visible.
        addView(lottieView);
        addView(placeholderView);
        // Registers this player's own callbacks, which log lifecycle events and flip the speed on
        // each repeat for auto-reverse.
        addAnimatorListener(this);
        lottieView.setImageAssetsFolder("");

        LottieLog.info("LottiePlayer", "new LottiePlayer@" + this + " source : " + this.source);
    }

    /**
     * 播放Player预合成
     */
    public void play2() {
        dataManager.awaitAssets(
                new Runnable() {
                    @Override
                    public void run() {
                        LottieLog.info(
                                "LottiePlayer",
                                "play() "
                                        + source
                                        + " param -> "
                                        + dataManager.getParams()
                        );

                        // Logs a "play" event; onError records player events of any type, not only
                        // failures.
                        onError("play");
                        if (playController != null) {
                            LottieLog.info("LottiePlayer", "framePlayController play() " + source);
                            playController.play();
                        } else {
                            LottieLog.info("LottiePlayer", "default play() " + source);
                            goToAndPlay2(startProgress);
                        }
                    }
                });
    }

    /**
     * 按帧播放
     *
     * @param start 起始帧
     * @param end   结束帧
     */
    public void playFrameRange(
            final int start,
            final int end) {

        dataManager.awaitAssets(
                new Runnable() {
                    @Override
                    public void run() {
                        LottieLog.info(
                                "LottiePlayer",
                                "play("
                                        + start
                                        + ", "
                                        + end
                                        + ")"
                                        + source);
                        onError("playFromMinToMaxFrame");
                        // Start and end are frame numbers passed unchanged; unlike goToAndPlay2
                        // there is no clamping and lastPlayTime is not updated.
                        lottieView.playAnimation(start, end);
                    }
                });
    }

    /**
     * 从指定进度开始播放动画
     *
     * @param percent 进度百分比 0-1
     */
    public void goToAndPlay2(final float percent) {
        // Clamped to 0..1 before deferring, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        final float progress = Math.min(Math.max(percent, 0), 1);
        dataManager.awaitAssets(
                new Runnable() {
                    @Override
                    public void run() {
                        LottieLog.info("LottiePlayer", "goToAndPlay(" + progress + ") " + source);
                        onError("goToAndPlay");
                        // Recorded so onPrepared can tell whether the same JSON arrives again
                        // within 300 ms of this start.
                        lastPlayTime = System.currentTimeMillis();
                        lottieView.playAnimation();
                        // The seek follows the start call, moving the running animation to the
                        // clamped point.
                        setProgress(progress);
                        // Reset so a later play2 without a frame controller starts from the
                        // beginning.
                        startProgress = 0f;
                    }
                });
    }

    /**
     * 设置播放进度
     *
     * @param percent 进度百分比 0-1
     */
    public void setProgress(final float percent) {
        // Clamped here too because setProgress is public and may be called directly.
        float progress = Math.min(Math.max(percent, 0), 1);
        lottieView.setProgress(progress);
    }

    /**
     * 获取进度
     *
     * @return 进度百分比
     */
    public float getProgress() {
        return lottieView.getProgress();
    }

    /**
     * 设置播放速度，1x：速度不变；2x：速度变为原来的2倍
     *
     * @param speed 播放速度
     */
    public void setSpeed(float speed) {
        // Also stored in params, so onAnimationRepeat negates the current signed speed when
        // reversing.
        dataManager.getParams().setSpeed(speed);
        lottieView.setSpeed(speed);
        onError("setSpeed");
    }

    /**
     * 设置播放重复次数
     *
     * @param count &lt;0为无限次循环
     */
    public void setRepeatCount(int count) {
        dataManager.getParams().setRepeatCount(count);
        // Any negative count means endless looping; only counts of 0 or more are passed to
        // lottieView as a repeat count.
        if (count < 0) {
            lottieView.loop(true);
        } else {
            lottieView.loop(false);
            lottieView.setRepeatCount(count);
        }
    }

    /**
     * 获取动画时长
     *
     * @return 时长
     */
    public long getDuration() {
        // Logs a getDuration event on every call.
        onError("getDuration");
        return lottieView.getDuration();
    }

    /**
     * 降级到占位图
     */
    public void downgradeToPlaceholder2() {
        // Posted through H5Utils.runOnMain, so the view changes run on the main thread whether an
        // image fetch failure or a failed load calls this.
        H5Utils.runOnMain(
                new Runnable() {
                    @Override
                    public void run() {
                        onError("downgradeToPlaceholder");
                        LottieLog.info("LottiePlayer", "downgradeToPlaceholder()." + dataManager.getParams().getPlaceholder());
                        LottieLog.info("LottiePlayer", "downgradeToPlaceholder()." + source);
                        // Cancelled before hiding, so the animation does not keep running behind
                        // the placeholder.
                        lottieView.cancelAnimation();
                        lottieView.setVisibility(View.GONE);
                        placeholderView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 加载动画参赛以及JSON资源
     *
     * @param animationParams 动画参数
     */
    public void loadData(AnimationParams animationParams) {
        // Both registrations come before applyParams, so the loader can call parsePlayers and the
        // callbacks when it acts on the parameters.
        dataManager.setJsonHandler(this);
        dataManager.setListener(
                new AssetsLoader.LoaderCallback() {
                    @Override
                    public void onDataLoadReady() {
                        if (statusListener != null) {
                            // This forwards only to the status listener; the private onPrepared of
                            // this class is started by the other callbacks.
                            statusListener.onPrepared();
                        }
                    }

                    @Override
                    public void onLoadError(String reason) {
                        LottieLog.info("LottiePlayer", "onJsonLoadFailed : " + reason);
                        // A load error still goes through onPrepared, whose isSucceeded check
                        // chooses between applying params and downgrading.
                        onPrepared();
                    }

                    @Override
                    public void onDataReady() {
                    }

                    @Override
                    public void onAssetsReady() {
                        onPrepared();
                    }

                    @Override
                    public void onLatchTimeout(String reason) {
                        LottieLog.info("LottiePlayer", "onBitmapsLoadFailed : " + reason);
                        // A timeout logs createFail and reports the error at once, then still runs
                        // onPrepared, so onComplete may follow if the loader reports success.
                        onError("createFail");
                        if (statusListener != null) {
                            statusListener.onError(dataManager.getErrorMessage());
                        }
                        onPrepared();
                    }

                    @Override
                    public void onPlaceHolderReady() {
                        // The placeholder shows until the first animation frame update; the
                        // listener stays attached and sets it GONE on every later frame too.
                        placeholderView.setVisibility(View.VISIBLE);
                        lottieView.addAnimatorUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        placeholderView.setVisibility(View.GONE);
                                    }
                                });
                        placeholderView.setImageBitmap(dataManager.getParams().getPlaceholderImage().getBitmap());
                    }
                });
        dataManager.applyParams(animationParams); // 加载参数
    }

    /**
     * 获取LottieAnimationView
     *
     * @return LottieAnimationView
     */
    public LottieAnimationView getLottie() {
        return lottieView;
    }

    /**
     * 添加监听器
     *
     * @param animatorListener 监听器
     */
    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        // Kept in the list and attached to lottieView; duplicates are not filtered here.
        animatorListeners.add(animatorListener);
        lottieView.addAnimatorListener(animatorListener);
    }

    /**
     * Deferred through awaitAssets like playback; on success it configures lottieView from the
     * loader's params, on failure it downgrades and reports onError.
     */
    private void onPrepared() {
        dataManager.awaitAssets(
                new Runnable() {
                    @Override
                    public void run() {
                        LottieLog.info("LottiePlayer", "setPlayerParams....");
                        if (dataManager.isSucceeded()) {
                            AnimationParams animationParams = dataManager.getParams();
                            lottieView.useHardwareAcceleration();
                            lottieView.setImageAssetDelegate(imageAssetDelegate);
                            // setSpeed also writes the value back into params and logs a setSpeed
                            // event.
                            setSpeed(animationParams.getSpeed());
                            // 应用参数
                            setRepeatCount(animationParams.getRepeatCount());
                            // The fix applies only when params ask for it and the count is exactly
                            // -1; other negative counts still loop but skip it.
                            if (animationParams.needFixInfiniteLoop() && animationParams.getRepeatCount() == -1) {
                                PlayerUtils.fixInfiniteLoop(lottieView);
                            }
                            if (animationParams.isAutoReverse()) {
                                // 往返播放：正向+反向各算一次重复，所以为2n+1
                                setRepeatCount(animationParams.getRepeatCount() * 2 + 1);
                            }

                            // A parsed composition wins; raw JSON is used only when none is
                            // present.
                            if (animationParams.getComposition() != null) {
                                lottieView.setComposition(animationParams.getComposition());
                            } else if (!TextUtils.isEmpty(animationParams.getJson())) {
                                String jsonStr = animationParams.getJson();

                                lottieView.setAnimationFromJson(jsonStr);
                                String md5 = MD5Util.encrypt(jsonStr);
                                long nowTime = System.currentTimeMillis();
                                // Without autoplay, the same JSON by MD5 within 300 ms of the last
                                // goToAndPlay2 start calls play2 again, e.g. lastPlayTime 1000 and
                                // now 1250 replays, now 1301 does not.
                                if (!animationParams.isAutoPlay()) {
                                    if (nowTime - lastPlayTime <= 300
                                            && StringUtils.equals(md5, lastJsonMd5)) {
                                        LottieLog.warn(
                                                "LottiePlayer",
                                                "相同资源在短时间多次初始化，"
                                                        + "时间间隔："
                                                        + (nowTime - lastPlayTime)
                                                        + ",multiUpdateSwitchValue="
                                                        + MULTI_UPDATE_SWITCH_VALUE
                                                        + " @"
                                                        + source);
                                        play2();
                                    }
                                }
                                // Updated whether or not a replay happened, so the next comparison
                                // is against this JSON.
                                lastJsonMd5 = md5;
                            } else {
                                LottieLog.error(
                                        "LottiePlayer",
                                        "empty lottie json: "
                                                + " element id -> "
                                                + dataManager.getParams().getElementId());
                            }

                            // 自动播放
                            if (animationParams.isAutoPlay()) {
                                // Autoplay runs even when neither a composition nor JSON was set;
                                // in that case only the error above is logged.
                                play2();
                            }
                            LottieLog.info("LottiePlayer", "onDataReady " + source);
                            // createSuccess is logged before onComplete reaches the listener.
                            onError("createSuccess");
                            if (statusListener != null) {
                                statusListener.onComplete();
                            }

                        } else {
                            // On failure the placeholder is shown through a main-thread post, and
                            // the listener gets the loader's error message after createFail is
                            // logged.
                            downgradeToPlaceholder2();
                            LottieLog.info(
                                    "LottiePlayer",
                                    "onDataFailed: "
                                            + dataManager.getErrorMessage()
                                            + ", "
                                            + source);
                            onError("createFail");
                            if (statusListener != null) {
                                statusListener.onError(dataManager.getErrorMessage());
                            }
                        }
                    }
                });
    }

    @Override
    public void onAnimationStart(Animator animation) {
        LottieLog.info("LottiePlayer", "onAnimationStart,"+source);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LottieLog.info("LottiePlayer", "onAnimationEnd,"+source);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LottieLog.info("LottiePlayer", "onAnimationCancel,"+source);

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        LottieLog.info("LottiePlayer", "onAnimationRepeat,"+source);
        // Params may be absent before loadData; onError makes the same check.
        if(dataManager.getParams()==null)
            return;
        if (dataManager.getParams().isAutoReverse()) {
            // Each repeat negates the speed, e.g. 1.5, then -1.5, then 1.5, so direction
            // alternates; this is why auto-reverse uses 2n+1 repeats.
            setSpeed(dataManager.getParams().getSpeed() * -1);
        }
    }

    public void setLottieDataStatus(PlayerCallback callback) {
        // Replaces any earlier listener; null stops notifications, since every call is
        // null-checked.
        statusListener = callback;
    }

    /**
     * Logs a player event of the given type, success types included, and attaches the loader's log
     * params when params exist.
     */
    private void onError(String errorType) {
        if (dataManager.getParams() == null) {
            LottieEventLogger.logPlayerEvent(errorType, sourceId, (Map) null);
        } else {
            LottieEventLogger.logPlayerEvent(errorType, sourceId, dataManager.getParams().getLogParams());
        }
    }

    @Override
    public void parsePlayers(JsonReader reader) throws IOException {
        // Called by the loader while it reads the JSON; an empty result leaves any earlier
        // controller in place.
        FramePlayController.FrameAnimation[] frameAnimate = PlayerUtils.parseFrameAnimations(reader, this);
        if(frameAnimate.length>0){
            playController=new FramePlayController(frameAnimate,this);
        }
    }

    public void setOnFillVariableValueListener(FillVariableValueListener listener) {
        fillVariableListener = listener;
    }

    public interface FillVariableValueListener {

    }
}
