// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IjkPlayerManager (unserved): a
// name for PlayerFactory.setPlayManager; every kernel plays through android.media.MediaPlayer here.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
}
