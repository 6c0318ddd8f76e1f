package com.alipay.android.phone.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the mPaaS Lottie view. The Lottie renderer is not rebuilt: the view draws no frames, but it
 * reads the animation's frame range and rate from its JSON and plays it as a progress animator (0 to 1 over
 * the animation's duration, at the set speed and repeat count), so that progress, update and end
 * listeners run as they would with the real view.
 */
public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private double inPoint;
    private double outPoint;
    private double frameRate;
    private float speed = 1f;
    private float progress;

    public LottieAnimationView(Context context) {
        super(context);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(0);
        animator.addUpdateListener(animation -> progress = (float) animation.getAnimatedValue());
    }

    public void setAnimationFromJson(String json) {
        try {
            JSONObject animation = new JSONObject(json);
            inPoint = animation.getDouble("ip");
            outPoint = animation.getDouble("op");
            frameRate = animation.getDouble("fr");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a Lottie animation", e);
        }
        setSpeed(speed);
    }

    /** A composition carries no frame data in the stand-in, so the animation keeps its duration. */
    public void setComposition(LottieComposition composition) {
    }

    /** The stand-in draws no images, so it asks the delegate for none. */
    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
    }

    /** The stand-in loads no images, so the folder is not kept. */
    public void setImageAssetsFolder(String folder) {
    }

    public void useHardwareAcceleration() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public long getDuration() {
        return frameRate > 0 ? (long) ((outPoint - inPoint) / frameRate * 1000) : 0;
    }

    /** A negative speed plays backwards. */
    public void setSpeed(float speed) {
        this.speed = speed;
        animator.setDuration(speed == 0 ? 0 : (long) (getDuration() / Math.abs(speed)));
        animator.setFloatValues(speed < 0 ? 1f : 0f, speed < 0 ? 0f : 1f);
    }

    public void loop(boolean loop) {
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void playAnimation() {
        animator.start();
    }

    /** Plays the frames from startFrame to endFrame. */
    public void playAnimation(int startFrame, int endFrame) {
        double frames = outPoint - inPoint;
        animator.setFloatValues(frames > 0 ? (float) ((startFrame - inPoint) / frames) : 0f,
                frames > 0 ? (float) ((endFrame - inPoint) / frames) : 1f);
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        animator.setCurrentFraction(progress);
    }

    public float getProgress() {
        return progress;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }
}
