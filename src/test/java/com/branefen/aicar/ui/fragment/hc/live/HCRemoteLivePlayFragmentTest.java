package com.branefen.aicar.ui.fragment.hc.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.run;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficSubscriptionsTest;
import com.branefen.aicar.ui.fragment.server.PoiSearchFragment;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.libaccount.http.base.Methods;
import com.branefen.libaccount.login.LoginManager;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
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
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GlVideoPlayerView video = main.findViewById(R.id.video_player_remote);
        video.findViewById(R.id.start).performClick();
        run(4);
        assertEquals(DataSource.toDataSource(stream), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertTrue(video.isPlaying2());
    }

    @Test
    public void theLiveScreensNearbyGasStationsAreMarkedAndATappedOneIsDescribed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.LOCATION);
        System.setProperty("baidu.location", "39.9150,116.4600");
        try {
            Session.login(backend, "13800000163");
            Session.bind(HC);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            run(2);
            ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 1, 1);
            run(3);
            main.findViewById(R.id.tv_live_poi_search_type1).performClick();
            run(2);
            // the one station found is the map's centre: the user taps it
            View page = main.findFragment(PoiSearchFragment.class).getView();
            View map = page.findViewById(R.id.map_view_poi_search);
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
            assertEquals("中国石化加油站(国贸店)", ((TextView) page.findViewById(R.id.tv_poi_search_name)).getText().toString());
            assertEquals("北京市朝阳区建国门外大街", ((TextView) page.findViewById(R.id.tv_poi_search_address)).getText().toString());
            // about 524 m from the phone (Baidu's 39.9150,116.4600 and the station's 39.914,116.466), and Baidu's map
            // app is sent from the phone to the station
            String distance = ((TextView) page.findViewById(R.id.tv_poi_search_distance)).getText().toString();
            assertTrue(distance, distance.matches("距离你直线距离:52\\d\\.0米"));
            Uri route = TrafficSubscriptionsTest.route(main, page.findViewById(R.id.tv_poi_search_navi), "com.baidu.BaiduMap", 0);
            String[] from = route.getQueryParameter("origin").split("latlng:")[1].split(","),
                    to = route.getQueryParameter("destination").split("latlng:")[1].split(",");
            assertArrayEquals(new double[]{39.9150, 116.4600, 39.914, 116.466},
                    Stream.of(from[0], from[1], to[0], to[1]).mapToDouble(Double::parseDouble).toArray(), 1e-5);
        } finally {
            System.clearProperty("baidu.location");
        }
    }

    /** Back, tapped as the page opens, before its operations are laid out, leaves the page. */
    @Test
    public void backTappedAsThePageOpensLeavesIt() throws Exception {
        Session.login(backend, "13800000165");
        Session.bind(HC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_back_remote_live_play).performClick();
        run(1);
        assertEquals(null, main.findFragment(HCRemoteLivePlayFragment.class));

        // the page left no longer takes the car's fixes, so a page that shows them later gets them
        assertEquals(1, fixesReachingALaterPage());
    }

    /** As the page opens, before its map is laid out, the car's polled fix and a nearby search tap do not fail. */
    @Test
    public void aFixAndANearbySearchAsThePageOpensDoNotFail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.LOCATION);
        Session.login(backend, "13800000166");
        Session.bind(HC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_live_poi_search_type1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("未获的定位信息,请稍后重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());

        // the fix still reaches the pages that take it after this one
        assertEquals(1, fixesReachingALaterPage());
    }

    /**
     * Polls the car's position once and counts the fixes that reach a page added after the ones open now, without
     * running the main looper (so a page's delayed set-up stays pending).
     */
    private static int fixesReachingALaterPage() throws InterruptedException {
        System.setProperty("dvr.position", "39.9087,116.3975");
        List<String> fixes = new CopyOnWriteArrayList<>();
        CarPositionTracker.CarPositionCallback carPage = new CarPositionTracker.CarPositionCallback() {
            public void onPositionUpdated(boolean visible, double latitude, double longitude, String recordTime) { fixes.add(recordTime); }
            public void onAddressUpdated(String formattedAddress, String address) { }
            public void onPositionCleared() { }
        };
        CarPositionTracker.getInstance().addCallback(carPage);
        try {
            CarPositionTracker.getInstance().updateCarPos();
            for (int i = 0; i < 100 && fixes.isEmpty(); i++) Thread.sleep(20);
            return fixes.size();
        } finally {
            CarPositionTracker.getInstance().removeCallback(carPage);
            System.clearProperty("dvr.position");
        }
    }

    /** Pulling up the files' loop tab before its first two hours have come back pages back without failing. */
    @Test
    public void pullingUpTheLoopTabBeforeItsVideosArrivePagesBack() throws Exception {
        MainActivity main = openLiveScreen("13800000164");
        ((GridView) main.findViewById(R.id.gd_icon_remote)).performItemClick(null, 2, 2);
        run(2);
        View files = main.findFragment(HCRemoteFileListFragment.class).getView();
        RadioButton loop = files.findViewById(R.id.remote_file_loop);
        loop.performClick();
        run(1);
        pullUp(files.findViewById(R.id.files_refresh_view));
        assertTrue(loop.isChecked());
    }

    /** A finger pulls the files' list up from its end; a second passes for the answer and the list to settle. */
    private static void pullUp(View pull) throws InterruptedException {
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            long now = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
        }
        run(1);
    }

    /** A photo page that failed to come is asked for again by the next pull-up, not skipped. */
    @Test
    public void aPhotoPageThatFailedIsAskedForAgainByTheNextPullUp() throws Exception {
        MainActivity main = openLiveScreen("13800000166");
        ((GridView) main.findViewById(R.id.gd_icon_remote)).performItemClick(null, 2, 2);
        run(2);
        List<String> pages = new CopyOnWriteArrayList<>();
        backend.on(Methods.REMOTE_MEDIA_LIST, p -> {
            pages.add(p.get("endTime")); // the page number, as RemoteApiManager names it
            return BackendServer.reply(BackendServer.ERROR, "busy");
        });
        View pull = main.findFragment(HCRemoteFileListFragment.class).getView().findViewById(R.id.files_refresh_view);
        pullUp(pull);
        pullUp(pull);
        assertEquals(2, pages.size());
        assertEquals(pages.get(0), pages.get(1));
    }
}
