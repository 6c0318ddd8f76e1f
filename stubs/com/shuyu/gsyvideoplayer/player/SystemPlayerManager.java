// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.SystemPlayerManager (unserved):
// a name for PlayerFactory.setPlayManager; every kernel plays through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager {
}
