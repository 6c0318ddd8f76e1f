/*
 * Opens HCVideoPlayerActivity on a loopback URL and follows which player kernel PlayerFactory
 * holds as errors are reported through onPlayError. The URL type extra picks the retry path: with
 * type 0 the kernel alternates, and with type 2 it ends on Ijk.
 */
package com.branefen.aicar.ui.fragment.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class HCVideoPlayerActivityTest {

    /**
     * Registers a 10 s clip with no preparation delay for the URL, so the shadow media player has
     * media for this source; the intent carries the URL and its type.
     */
    private HCVideoPlayerActivity open(String url, int urlType) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HCVideoPlayerActivity.class)
                .putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, url)
                .putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, urlType);
        return Robolectric.buildActivity(HCVideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheUrlOnExoAndSwitchesKernelOnEachOfSixErrors() {
        String url = "http://127.0.0.1:9/DCIM/Movie/a.mp4";
        HCVideoPlayerActivity activity = open(url, 0);
        assertEquals(url, ((TextView) activity.findViewById(R.id.viewUrlText)).getText().toString());
        assertTrue(activity.detailPlayer instanceof CustomStandardVideoPlayer);
        // Idling the main looper runs the posted preparation, after which prepared must be true
        // and Exo the kernel.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.prepared);
        assertEquals(Exo2PlayerManager.class, PlayerFactory.getPlayManager());
        // Starting on Exo, each of the first six errors flips the kernel (Ijk, Exo, Ijk, Exo, Ijk,
        // Exo), and the seventh leaves it on Exo.
        Class<?>[] expected = {IjkPlayerManager.class, Exo2PlayerManager.class, IjkPlayerManager.class,
                Exo2PlayerManager.class, IjkPlayerManager.class, Exo2PlayerManager.class, Exo2PlayerManager.class};
        for (Class<?> kernel : expected) {
            activity.onPlayError(url);
            assertEquals(kernel, PlayerFactory.getPlayManager());
        }
    }

    @Test
    public void lookBackStreamRetriesOnIjkOnly() {
        HCVideoPlayerActivity activity = open("http://127.0.0.1:9/live.flv", 2);
        // With type 2, two errors leave the kernel on Ijk, where with type 0 two errors would end
        // back on Exo.
        activity.onPlayError("http://127.0.0.1:9/live.flv");
        activity.onPlayError("http://127.0.0.1:9/live.flv");
        assertEquals(IjkPlayerManager.class, PlayerFactory.getPlayManager());
    }
}
