/*
 * Plays a list of frame ranges on one player in sequence. play() starts the first range, and the
 * end listener registered in the constructor starts each next range until the last one ends, after
 * which the controller is idle again.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Plays an animation's frame ranges one after another.
 */
public class FramePlayController {
    private final FrameAnimation[] animations;
    private final LottiePlayer player;
    private int current = -1;

    public static class FrameAnimation {
        public int startFrame;
        public int endFrame;
    }

    public FramePlayController(FrameAnimation[] animations, LottiePlayer player) {
        this.animations = animations;
        this.player = player;
        player.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // current is -1 while idle, so end events from playback this controller did not
                // start are ignored. With three ranges, the ends of ranges 0 and 1 start 1 and 2,
                // and the end of range 2 resets current to -1.
                if (current >= 0 && current < FramePlayController.this.animations.length - 1) {
                    playAt(current + 1);
                } else {
                    current = -1;
                }
            }
        });
    }

    public void play() {
        playAt(0);
    }

    private void playAt(int index) {
        current = index;
        player.playFrameRange(animations[index].startFrame, animations[index].endFrame);
    }
}
