/*
 * Animates a 2D integer position over time. A caller starts a motion with startFling or
 * startDistanceFling, then calls computeScrollOffset on each frame and reads getCurrX/getCurrY
 * until it returns false. Both fling kinds move along one direction given by unit coefficients and
 * slow at a constant deceleration, so distance is v·t − d·t²/2 and the motion ends when speed
 * reaches zero. startFling clamps its path to min/max bounds, and adjustOvershoot restarts a
 * running fling from the current point with a stronger deceleration. A ScrollFinishListener, when
 * set, is told when a fling of either kind ends.
 */
package com.branefen.libnet.thumbnail.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.branefen.libnet.thumbnail.listener.ScrollFinishListener;

public class ThumbnailScroller {

    /**
     * Optional; when null, the end of a fling is not reported.
     */
    private ScrollFinishListener mListener;

    public ThumbnailScroller(Context context, Interpolator interpolator, float gravity) {
        // Starts finished, so computeScrollOffset returns false until a start method runs; the
        // default direction is straight along Y.
        this.mFinished = true;
        this.mCoeffY = 1.0f;
        this.mCoeffX = 0.0f;
        this.mInterpolator = interpolator;
        this.mOvershootFactor = 10;
        this.mStretchFactor = 2;
        // Only an exact zero means the default; any other value, negative included, is used as
        // given.
        if (gravity == 0) {
            gravity = 9.80665f;
        }
        // Base deceleration, used per second squared in computeScrollOffset; it scales linearly
        // with display density and with the platform scroll friction, so the same speed stops
        // sooner in pixels on a denser screen.
        this.mFlingFriction = gravity * 39.37f
                * (context.getResources().getDisplayMetrics().density * 160.0f)
                * ViewConfiguration.getScrollFriction();
        // startFling resets the deceleration to this base; startDistanceFling and adjustOvershoot
        // raise it by a multiple.
        mDeceleration = mFlingFriction;
    }

    public ThumbnailScroller(Context context, float gravity) {
        this(context, null, gravity);
    }

    public ThumbnailScroller(Context context) {
        this(context, null, 0);
    }

    public final boolean isFinished() {
        return this.mFinished;
    }

    /**
     * Setting true makes the next computeScrollOffset return false without moving to the final
     * point or calling the listener; abortAnimation is the variant that snaps to the end.
     */
    public final void setFinished(boolean mIsFinished) {
        this.mFinished = mIsFinished;
    }

    public final int getCurrX() {
        return this.mCurrX;
    }

    public final int getCurrY() {
        return this.mCurrY;
    }

    /**
     * The value falls linearly from mVelocity and reaches zero at mDuration; read later than that,
     * it goes negative.
     */
    public float getCurrVelocity() {
        // Takes elapsed milliseconds and subtracts deceleration * elapsed / 1000. adjustOvershoot
        // uses this value as the new start velocity.
        return mVelocity - mDeceleration * timePassed() / 1000.0f;
    }

    /**
     * Returns true while a motion runs, including the call that ends it, and false once finished.
     * Position is recomputed from elapsed time on each call, not accumulated, so skipped frames
     * don't change the path.
     */
    public boolean computeScrollOffset() {
        if (this.mFinished) {
            return false;
        }

        // Measured from mStartTime, which each start method and adjustOvershoot reset.
        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);

        // Once elapsed time reaches mDuration the else branch snaps to the final point; a
        // zero-length fling (mDuration 0) lands there on the first call.
        if (timePassed < mDuration) {
            switch (this.mMode) {
                case SCROLL_MODE:
                    // Fraction of the duration, from 0 to 1, eased by the interpolator or by
                    // viscousFluid.
                    float sc = timePassed * this.mDurationReciprocal;

                    if (this.mInterpolator == null)
                        sc = viscousFluid(sc);
                    else
                        sc = this.mInterpolator.getInterpolation(sc);

                    this.mCurrX = this.mStartX + Math.round(sc * mDeltaX);
                    this.mCurrY = this.mStartY + Math.round(sc * mDeltaY);
                    // This mode can end before mDuration when rounding already lands on the final
                    // point; no listener is called for it.
                    if (this.mCurrX == this.mFinalX && this.mCurrY == this.mFinalY) {
                        this.mFinished = true;
                    }
                    break;
                case FLING_MODE:
                    float timePassedSeconds = timePassed / 1000.0f;
                    float distance;
                    // Example: speed 5000, deceleration 10000, 0.25 s passed gives 5000·0.25 −
                    // 10000·0.0625/2 = 1250 − 312.5 = 937.5 along the fling direction.
                    distance = (mVelocity * timePassedSeconds)
                            - (mDeceleration * timePassedSeconds * timePassedSeconds / 2.0f);

                    // The distance is split into X and Y by the unit direction; clamping each axis
                    // on its own lets one axis stop at a bound while the other keeps moving.
                    this.mCurrX = this.mStartX + Math.round(distance * mCoeffX);
                    // Pin to mMinX <= mCurrX <= mMaxX
                    this.mCurrX = Math.min(this.mCurrX, this.mMaxX);
                    this.mCurrX = Math.max(this.mCurrX, this.mMinX);

                    this.mCurrY = this.mStartY + Math.round(distance * mCoeffY);
                    // Pin to mMinY <= mCurrY <= mMaxY
                    this.mCurrY = Math.min(this.mCurrY, this.mMaxY);
                    this.mCurrY = Math.max(this.mCurrY, this.mMinY);

                    // Clamping can pin both axes at the final values early, so a fling that hits
                    // its bounds can end and notify before mDuration.
                    if (this.mCurrX == this.mFinalX && this.mCurrY == this.mFinalY) {
                        this.mFinished = true;
                        if (mListener != null) {
                            mListener.onFlingFinished();
                        }
                    }
                    break;
                // Same motion as FLING_MODE but with no bounds clamping; the target is the point
                // startDistanceFling computed.
                case DISTANCE_FLING:
                    float timePassedSeconds1 = timePassed / 1000.0f;
                    float distance1 = (mVelocity * timePassedSeconds1) -
                            (mDeceleration * timePassedSeconds1 * timePassedSeconds1 / 2.0f);

                    this.mCurrX = this.mStartX + Math.round(distance1 * mCoeffX);
                    this.mCurrY = this.mStartY + Math.round(distance1 * mCoeffY);
                    if (this.mCurrX == this.mFinalX && this.mCurrY == this.mFinalY) {
                        this.mFinished = true;
                        if (mListener != null) {
                            mListener.onDistanceFlingFinished();
                        }
                    }
                    break;
            }
        } else {
            // Covers the time-out for every mode. A scroller that already finished returns false
            // at the top, so a fling's end is reported once, either here or in its case above.
            this.mCurrX = this.mFinalX;
            this.mCurrY = this.mFinalY;
            this.mFinished = true;
            if (mListener != null) {
                if (this.mMode == FLING_MODE) {
                    mListener.onFlingFinished();
                } else if (this.mMode == DISTANCE_FLING) {
                    mListener.onDistanceFlingFinished();
                }
            }
        }
        return true;
    }


    /**
     * Speed is the length of the velocity vector; duration and total distance follow from slowing
     * it to zero at the base deceleration. Example: velocity (3000, 4000) gives speed 5000 and
     * direction (0.6, 0.8); with deceleration 10000 the fling lasts 500 ms and covers 5000²/20000
     * = 1250 px, so the end is start + (750, 1000) before clamping.
     */
    public void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Drops any deceleration raised by an earlier adjustOvershoot or startDistanceFling.
        mDeceleration = mFlingFriction;
        this.mMode = FLING_MODE;
        this.mFinished = false;
        float velocity = (float) Math.hypot(velocityX, velocityY);
        mVelocity = velocity;
        mDuration = (int) ((velocity * 1000.0f) / mDeceleration); // Duration is in milliseconds
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        this.mStartX = startX;
        this.mStartY = startY;
        // With zero speed the direction falls back to (1, 1); distance and duration are both 0, so
        // the scroller just snaps to the clamped start.
        this.mCoeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        this.mCoeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        // Truncated to int; the time-out branch snaps to the resulting final point even if the
        // motion formula ends a fraction away.
        int totalDistance = (int) ((velocity * velocity) / (2.0f * mDeceleration));
        this.mMinX = minX;
        this.mMaxX = maxX;
        this.mMinY = minY;
        this.mMaxY = maxY;
        // The final point is clamped into the same bounds computeScrollOffset applies per frame,
        // so the running position can equal it and end early.
        this.mFinalX = startX + Math.round(totalDistance * mCoeffX);
        // Pin to mMinX <= mFinalX <= mMaxX
        this.mFinalX = Math.min(this.mFinalX, this.mMaxX);
        this.mFinalX = Math.max(this.mFinalX, this.mMinX);
        this.mFinalY = startY + Math.round(totalDistance * mCoeffY);
        // Pin to mMinY <= mFinalY <= mMaxY
        this.mFinalY = Math.min(this.mFinalY, this.mMaxY);
        this.mFinalY = Math.max(this.mFinalY, this.mMinY);
    }


    /**
     * Acts only on a fling whose deceleration is not raised yet, so a second call does not restart
     * it again. It restarts from the current point at the current speed with (1 +
     * mOvershootFactor) times the base deceleration; with the factor 10 the remaining travel
     * v²/(2d) shrinks to one eleventh.
     */
    public void adjustOvershoot() {
        if (this.mMode == FLING_MODE && mDeceleration != mFlingFriction + (mOvershootFactor * mFlingFriction)) {

            this.mMode = FLING_MODE;
            this.mFinished = false;

            // The position is only as fresh as the last computeScrollOffset call.
            this.mStartX = getCurrX();
            this.mStartY = getCurrY();

            // Must be read before mStartTime is reset below, because getCurrVelocity measures time
            // since the old start.
            mVelocity = getCurrVelocity();
            mDeceleration = mFlingFriction + (mOvershootFactor * mFlingFriction);
            mDuration = (int) ((mVelocity * 1000.0f) / mDeceleration);
            mStartTime = AnimationUtils.currentAnimationTimeMillis();

            int totalDistance = (int) (
                    (mVelocity * mVelocity)
                            / (2.0f * mDeceleration));

            // Direction and bounds carry over from startFling; only start, speed and deceleration
            // change.
            this.mFinalX = this.mStartX + Math.round(totalDistance * mCoeffX);
            this.mFinalX = Math.min(this.mFinalX, this.mMaxX);
            this.mFinalX = Math.max(this.mFinalX, this.mMinX);

            this.mFinalY = this.mStartY + Math.round(totalDistance * mCoeffY);
            this.mFinalY = Math.min(this.mFinalY, this.mMaxY);
            this.mFinalY = Math.max(this.mFinalY, this.mMinY);
        }
    }

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;
    private static final int DISTANCE_FLING = 2;

    /**
     * Picks the position formula in computeScrollOffset and which listener method fires at the
     * end.
     */
    private int mMode;

    private int mStartX;
    private int mStartY;
    private int mCurrX;
    private int mCurrY;
    private long mStartTime;
    /**
     * Length in milliseconds, compared against elapsed time each frame.
     */
    private int mDuration;
    private float mDurationReciprocal;
    private float mDeltaX;
    private float mDeltaY;
    private boolean mFinished;
    private Interpolator mInterpolator;

    /**
     * Variables are specific to the mMode;
     * these are general associations
     */
    private int mFinalX;
    private int mFinalY;
    private int mMinX;
    private int mMaxX;
    private int mMinY;
    private int mMaxY;
    /**
     * Share of the fling distance given to each axis; the two form a unit vector except for a
     * zero-speed startFling.
     */
    private float mCoeffX = 0.0f;
    private float mCoeffY = 1.0f;
    /**
     * Starting speed in pixels per second along the direction.
     */
    private float mVelocity;
    private float mDeceleration;
    private final float mFlingFriction;

    private float mSplineAmplitude;
    private float mSplineScale;

    /**
     * Stretch factor for {@link #DISTANCE_FLING}.
     * The deceleration becomes the base deceleration times (1 + factor).
     */
    private final int mStretchFactor;


    /**
     * Eases a 0–1 fraction: after scaling by mSplineScale, values below 1 follow x − (1 − e^−x),
     * values from 1 up follow 1 − e^(1−x) mapped onto the remaining range, and the result is
     * scaled by mSplineAmplitude.
     */
    private float viscousFluid(float x) {
        x *= mSplineScale;
        if (x < 1) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f;
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * 0.63212055f;
        }
        x *= mSplineAmplitude;
        return x;
    }

    /**
     * Multiplier used by adjustOvershoot; the constructor sets it to 10.
     */
    private final int mOvershootFactor;


    /**
     * Jumps to the final point and stops without calling the listener.
     */
    public void abortAnimation() {
        this.mCurrX = this.mFinalX;
        this.mCurrY = this.mFinalY;
        this.mFinished = true;
    }

    /**
     * Milliseconds since the latest start, also used by getCurrVelocity.
     */
    public int timePassed() {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

    public void setListener(ScrollFinishListener listener) {
        this.mListener = listener;
    }

    /**
     * The hypotenuse of the two float arguments is used as a distance: the motion is planned to
     * stop exactly that far away, at (1 + mStretchFactor) = 3 times the base deceleration.
     * Duration is sqrt(2·dist/decel), the time uniform deceleration needs, and mVelocity is the
     * speed that reaches zero at that time. Example: dist 300 with deceleration 6000 gives
     * sqrt(0.1) s ≈ 316 ms and speed ≈ 1896, which covers about 300 px.
     */
    public void startDistanceFling(float velocityX, int startX, float velocityY, int startY) {
        this.mDeceleration = mFlingFriction + (mStretchFactor * mFlingFriction);
        this.mMode = DISTANCE_FLING;
        setFinished(false);
        float dist = (float) Math.hypot(velocityX, velocityY);
        mDuration = (int) ((float) Math.sqrt(2 * dist / mDeceleration) * 1000.0f);
        this.mVelocity = (mDeceleration * mDuration) / 1000f;
        this.mStartX = startX;
        this.mStartY = startY;
        this.mCoeffX = velocityX / dist;
        this.mCoeffY = velocityY / dist;
        this.mStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Since coeff·dist equals the argument itself, the target is the start plus (velocityX,
        // velocityY); no bounds are applied.
        this.mFinalX = Math.round(this.mStartX + (mCoeffX * dist));
        this.mFinalY = Math.round(this.mStartY + (mCoeffY * dist));
    }
}
