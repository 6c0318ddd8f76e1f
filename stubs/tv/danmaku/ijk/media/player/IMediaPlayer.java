// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (unserved): the listener
// types and info codes its callers use.
package tv.danmaku.ijk.media.player;

/**
 * Declares only listener types and info codes, none of ijkplayer's player methods.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_NOT_SEEKABLE = 801;
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
