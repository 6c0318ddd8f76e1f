/*
 * A Lottie player fixed to the "cube" source that registers itself as its own status callback, so
 * the base player's prepared, complete and error notices land in its empty handlers. Play, seek
 * and speed calls go straight to the base class, and only the placeholder downgrade is replaced.
 */
package com.mpaas.mobile.beehive.lottie.cube;

import android.content.Context;
import android.view.View;

import com.mpaas.mobile.beehive.lottie.player.AnimationParams;
import com.mpaas.mobile.beehive.lottie.player.LottiePlayer;
import com.mpaas.mobile.beehive.lottie.player.PlayerCallback;

import java.util.Map;

public class CubeLottieView extends LottiePlayer implements PlayerCallback {
    AnimationParams params=new AnimationParams();
    private Map<String, Object> extras = null;
    public CubeLottieView(Context context) {
        super(context, "cube");
        setLottieDataStatus(this);
    }

    @Override
    public void play2() {
        super.play2();
    }

    @Override
    public void goToAndPlay2(float f) {
        super.goToAndPlay2(f);
    }

    @Override
    public void setSpeed(float f) {
        super.setSpeed(f);
    }

    /**
     * Swaps the animation for the placeholder directly on the calling thread, without the
     * main-thread post and event logging that the base version does.
     */
    @Override
    public void downgradeToPlaceholder2() {
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(String reason) {

    }
}
