package com.branefen.aicar.ui.fragment.hc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.run;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.GridView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.libaccount.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The HC camera's remote (4G) live screen, opened from the bound camera on the intelligent page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HCRemoteLivePlayFragmentTest {

    private static final String HC = "868000000000013";
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        StartApp.host();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    private MainActivity openLiveScreen(String mobile) throws Exception {
        Session.login(backend, mobile);
        Session.bind(HC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        // The Wi-Fi recorders' entry comes first, the bound camera second.
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 1, 1);
        run(2);
        return main;
    }

    @Test
    public void theBoundCameraOpensItsRemoteLiveScreenAndItsSettingsNameIt() throws Exception {
        MainActivity main = openLiveScreen("13800000162");
        GridView operations = main.findViewById(R.id.gd_icon_remote);
        assertTrue(operations.isShown());
        operations.performItemClick(null, 4, 4);
        run(2);
        assertTrue(((TextView) main.findViewById(R.id.settings_tv_imei)).getText().toString().contains(HC));
    }

    @Test
    public void startPlaysTheCamerasLiveStreamFromTheMediaServer() throws Exception {
        MainActivity main = openLiveScreen("13800000163");
        String stream = System.getProperty("live.media.url") + "/live/" + HC + ".flv";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GlVideoPlayerView video = main.findViewById(R.id.video_player_remote);
        video.findViewById(R.id.start).performClick();
        run(4);
        assertEquals(DataSource.toDataSource(stream), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertTrue(video.isPlaying2());
    }
}
