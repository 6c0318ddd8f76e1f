// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.OrientationUtils (unserved):
// turns the activity to landscape and back on request, and, while enabled, as the phone turns.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener listener;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int isLand;
    private boolean paused;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this(activity, player, null);
    }

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player, OrientationOption option) {
        this.activity = activity;
        // The listener stays off until setEnable(true). It then turns the screen even with the
        // phone's rotation lock on, while the library's listener starts enabled and by default
        // follows the system auto-rotate setting.
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (paused || degrees < 0)
                    return;
                if (degrees <= 20 || degrees >= 340) {
                    if (isLand != 0)
                        turn(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (degrees >= 240 && degrees <= 300) {
                    turn(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (degrees >= 60 && degrees <= 120) {
                    turn(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        };
    }

    private void turn(int type) {
        if (type == screenType)
            return;
        screenType = type;
        isLand = type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 1;
        activity.setRequestedOrientation(type);
    }

    /** Landscape when portrait, portrait when landscape. */
    public void resolveByClick() {
        turn(isLand == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void backToProtVideo() {
        if (isLand != 0)
            turn(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setEnable(boolean enable) {
        if (enable)
            listener.enable();
        else
            listener.disable();
    }

    public void setIsPause(boolean pause) {
        paused = pause;
    }

    public void releaseListener() {
        listener.disable();
    }

    /** 1 in landscape, 0 in portrait. */
    public int getIsLand() {
        return isLand;
    }

    public int getScreenType() {
        return screenType;
    }
}
