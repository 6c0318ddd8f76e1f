// Stand-in for GSYVideoPlayer's ExoPlayer kernel tv.danmaku.ijk.media.exo2.Exo2PlayerManager
// (unserved): a name for PlayerFactory.setPlayManager; every kernel plays through
// android.media.MediaPlayer here.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
