package com.branefen.aicar.helper;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the bottom choosers (camera / gallery / cancel).
 */
public class AnimationManager {

    private static final AnimationManager INSTANCE = new AnimationManager();

    public static AnimationManager getInstance() {
        return INSTANCE;
    }

    /** A new slide-up from below the row's own height, 300 ms. */
    public Animation getShowAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }
}
