// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.PlayerFactory (unserved): keeps
// the kernel asked for, which GSYVideoManager logs; all play through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }

    public static Class<?> getPlayManager() {
        return playManager;
    }
}
