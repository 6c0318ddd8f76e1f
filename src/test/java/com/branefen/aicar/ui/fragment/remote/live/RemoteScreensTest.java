package com.branefen.aicar.ui.fragment.remote.live;

import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.listed;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.thumbnailsShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.helper.RemoteMediaListManager;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficSubscriptionsTest;
import com.branefen.aicar.ui.fragment.carkey.CarKeyRegisterFragmentTest;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.itinerary.RemoteReplies;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.server.PoiSearchFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.remote.DriverDataReportAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteMediaListAPIEntity;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.http.inface.dvr4G.DriverDataReportCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteMediaListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteVideoOperateCallBack;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.pushsdk.manager.GLPushManager;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.push.PushServer;

/** The 4G camera's screens as the user opens them from the main page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreensTest {
    private final RemoteReplies replies = new RemoteReplies();
    private BackendServer backend;
    private PushServer push;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        push = PushServer.start();
        StartApp.host();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.LOCATION);
        MmkvStore.putBoolean("IS_SHOW_INTRODUCE", true);
        MmkvStore.putBoolean("IS_AGREE", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.login(backend, "13800000001");
        assertEquals("bound", Session.bind("868000000000011"));
        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(replies.callBack(DeviceBindInfoCallBack.class));
        replies.await();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("dvr.position");
        System.clearProperty("baidu.location");
        GLPushManager.getInstance().closeAll();
        push.stop();
        backend.stop();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the backend's replies have shown (at most 5 s). */
    private void until(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Selects the page's first file, downloads it through the file page's menu and returns what was saved. */
    private byte[] firstFileDownloaded() throws Exception {
        File file = new File(AppDirectories.captureDir, listed(main).get(0));
        main.findViewById(R.id.filelist_menu).performClick();
        tapFirstFile(main.findViewById(R.id.remote_file_gridview));
        main.findViewById(R.id.filelist_menu_download).performClick();
        until(() -> file.length() > 0 && DownloadManager.getInstance().findTask(file.getPath()) == null);
        return Files.readAllBytes(file.toPath());
    }

    /** From the live screen's file icon, the file page's loop video tab. */
    private void openLoopTab() {
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(1);
        GridView operations = main.findViewById(R.id.gd_icon_remote);
        operations.performItemClick(operations.getChildAt(2), 2, 2);
        idle(1);
        ((RadioButton) main.findViewById(R.id.remote_file_loop)).performClick();
    }

    private CharSequence text(int id) {
        return ((TextView) main.findViewById(id)).getText();
    }

    @Test
    public void aPhotoTakenFromTheLiveScreenIsInTheCameraMediaList() throws Exception {
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(1);
        GridView operations = main.findViewById(R.id.gd_icon_remote);
        assertEquals(5, operations.getChildCount());
        operations.performItemClick(operations.getChildAt(0), 0, 0);
        int photos = 0;
        for (int i = 0; i < 50 && photos == 0; i++) {
            RemoteApiManager.getInstance().getRemoteMediaList2("1", "2", "1", "10", 0, "", replies.callBack(RemoteMediaListCallBack.class));
            photos = replies.<RemoteMediaListAPIEntity>await().getPagination().getList().size();
        }
        assertEquals(1, photos);
    }

    @Test
    public void theFileListShowsTheCamerasPhotoAndVideoEachOnItsOwnTab() throws Exception {
        for (String[] capture : new String[][]{{"1", "", "2"}, {"2", "10", "4"}}) {
            RemoteApiManager.getInstance().remoteVideoLiveOpt(capture[0], capture[1], capture[2], replies.callBack(RemoteVideoOperateCallBack.class));
            replies.await();
        }
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(1);
        // the live page's own list refresh has answered before the user taps (the looper's clock runs ahead of it)
        until(() -> !RemoteMediaListManager.getInstance().photoList.isEmpty());
        GridView operations = main.findViewById(R.id.gd_icon_remote);
        operations.performItemClick(operations.getChildAt(2), 2, 2);
        until(() -> listed(main).toString().contains(".jpg"));
        assertTrue(listed(main).toString(), listed(main).size() == 1 && listed(main).get(0).endsWith(".jpg"));
        // the grid lays its tiles out on the next frames, and each tile loads its thumbnail
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return thumbnailsShown(main);
        });
        assertTrue(thumbnailsShown(main));
        // a JPEG (its start of image) is downloaded
        byte[] photo = firstFileDownloaded();
        assertEquals("ffd8", String.format("%02x%02x", photo[0], photo[1]));
        // with the one photo selected, the menu bar's select button selects none, then all
        AdapterView<?> grid = main.findViewById(R.id.remote_file_gridview);
        for (boolean all : new boolean[]{false, true}) {
            main.findViewById(R.id.filelist_menu_select).performClick();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) instanceof FileItem) assertEquals(all, ((FileItem) grid.getAdapter().getItem(i)).selected);
            }
        }
        // the camera and phone tabs share the page's width; the phone's shows the phone's files, the camera's the grid
        RadioButton camera = main.findViewById(R.id.title_tab_remote_file), phone = main.findViewById(R.id.title_tab_phone_file);
        int width = main.getWindow().getDecorView().getWidth();
        assertTrue(camera.getWidth() * 3 > width && phone.getWidth() * 3 > width);
        phone.performClick();
        assertTrue(main.findViewById(R.id.file_list_phone).isShown() && !grid.isShown());
        camera.performClick();
        assertTrue(grid.isShown());

        ((RadioButton) main.findViewById(R.id.remote_file_capture_video)).performClick();
        until(() -> listed(main).toString().contains(".mp4"));
        assertTrue(listed(main).toString(), listed(main).size() == 1 && listed(main).get(0).endsWith(".mp4"));
        // an MP4 (its file type box) is downloaded
        assertEquals("ftyp", new String(firstFileDownloaded(), 4, 4, StandardCharsets.US_ASCII));

        ((RadioButton) main.findViewById(R.id.remote_file_lock)).performClick();
        String none = main.getString(R.string.no_files_video_reroad);
        until(() -> none.contentEquals(text(R.id.remote_no_file_video)));
        assertEquals(none, text(R.id.remote_no_file_video).toString());
        assertTrue(listed(main).isEmpty());
    }

    @Test
    public void theLoopTabAndTheTimeRangePageListTheCamerasVideosWhenTheLookBackPushArrivesAndPlayThem() throws Exception {
        // signed in to the push server once the main page's permission request is allowed (the push client steps
        // every 3 s, and an earlier test's server address is refused first)
        idle(1);
        String account = AccountManager.getInstance().getAccountId();
        for (int i = 0; i < 4 && !push.online(account); i++) until(() -> push.online(account));
        assertTrue(push.online(account));
        RemoteApiManager.getInstance().remoteVideoLiveOpt("2", "10", "4", replies.callBack(RemoteVideoOperateCallBack.class));
        replies.await();

        openLoopTab();
        until(() -> !listed(main).isEmpty());
        assertTrue(listed(main).toString(), listed(main).size() == 1 && listed(main).get(0).endsWith(".mp4"));
        // its row opens the player, which plays the span that the camera reports
        tapFirstFile(main.findViewById(R.id.remote_file_gridview));
        played(null);

        // the time-range page ("more"): from a year back to the phone's hour, the phone's clock 14 hours ahead
        // of the camera's (the end is a whole hour, and the video was taken in this one)
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.filelist_menu).performClick();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        ActivityController<RemoteFileDateActivity> page;
        try {
            page = Robolectric.buildActivity(RemoteFileDateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        } finally {
            TimeZone.setDefault(zone);
        }
        idle(1);
        CarKeyRegisterFragmentTest.turnWheel(page.get().findViewById(R.id.tpv_remote_file_date_start_time).findViewById(R.id.wv_year), -1);
        idle(1);
        View commit = page.get().findViewById(R.id.btn_remote_file_date_commit);
        assertTrue(commit.getGlobalVisibleRect(new Rect()));
        commit.performClick();
        GridView grid = page.get().findViewById(R.id.gv_remote_file_date);
        until(() -> grid.getChildCount() > 1);
        assertTrue(grid.getChildAt(1).getGlobalVisibleRect(new Rect()));
        tapFirstFile(grid);
        played(page);

        // back on the page, a new query lists the span again
        page.resume();
        page.get().findViewById(R.id.btn_remote_file_date_select).performClick();
        assertFalse(grid.isShown());
        commit.performClick();
        until(grid::isShown);
        assertTrue(grid.isShown());
    }

    /** Taps the grid's first file; what it starts is the next started activity. */
    private void tapFirstFile(AdapterView<?> grid) {
        shadowOf(main).clearNextStartedActivities();
        int first = 0;
        while (!(grid.getAdapter().getItem(first) instanceof FileItem)) first++;
        grid.performItemClick(null, first, first);
    }

    /**
     * The player that a look-back row opened (covering the page, which pauses) gets the span's address when
     * the camera reports it, and plays it. The address serves an MP4.
     */
    private void played(ActivityController<?> page) throws Exception {
        if (page != null) page.pause();
        ActivityController<UrlVideoBrowActivity> player = Robolectric.buildActivity(UrlVideoBrowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Intent[] address = new Intent[1];
        until(() -> (address[0] = shadowOf(main).getNextStartedActivity()) != null && address[0].hasExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL));
        String url = address[0].getStringExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL);
        try (InputStream video = new URL(url).openStream()) {
            assertEquals("ftyp", new String(video.readNBytes(8), 4, 4, StandardCharsets.US_ASCII));
        }
        player.pause().newIntent(address[0]).resume();
        until(() -> GSYVideoManager.instance().isPlaying());
        assertTrue(GSYVideoManager.instance().isPlaying());
        player.pause().stop().destroy();
    }

    @Test
    public void carPositionFromTheServerTabShowsTheDistanceToTheReportedPositionAndItsPlace() throws Exception {
        System.setProperty("dvr.position", "39.9087,116.3975");
        System.setProperty("baidu.location", "39.9300,116.4040");
        GridView services = main.findViewById(R.id.gv_intelligent_server);
        services.performItemClick(services.getChildAt(2), 2, 2);
        idle(1);
        until(() -> text(R.id.tv_remote_car_position_last_record_time).length() > 0);

        // the car (AMap's 39.9087,116.3975, Baidu's 39.91504,116.40387) is 1.67 km from the phone
        assertEquals("距您1.7公里", text(R.id.tv_remote_car_position_distance).toString());
        // the car's place, named after the nearest listed place
        until(() -> text(R.id.tv_remote_car_position_name).length() > 0);
        assertEquals("北京市东城区东长安街", text(R.id.tv_remote_car_position_name).toString());
        assertEquals("北京市东城区", text(R.id.tv_remote_car_position_address).toString());

        // navigation in AMap starts at the phone, in AMap's GCJ-02 (the phone's fix is Baidu's BD-09)
        Uri route = TrafficSubscriptionsTest.route(main, main.findViewById(R.id.tv_remote_car_position_navi), "com.autonavi.minimap", 1);
        double[] phone = MapNavigator.bd09ToGcj02(39.9300, 116.4040);
        assertEquals(phone[0], Double.parseDouble(route.getQueryParameter("slat")), 1e-6);
        assertEquals(phone[1], Double.parseDouble(route.getQueryParameter("slon")), 1e-6);

        // opened again, with the car's position already known: the same distance
        main.onBackPressed();
        idle(1);
        services.performItemClick(services.getChildAt(2), 2, 2);
        idle(1);
        until(() -> text(R.id.tv_remote_car_position_distance).toString().startsWith("距您"));
        assertEquals("距您1.7公里", text(R.id.tv_remote_car_position_distance).toString());
    }

    @Test
    public void itineraryScreenSumsTheMonthsJourneysListsThemAndThoseOfAPickedDay() throws Exception {
        String day = CommonUtils.getGpsStaticParam() + "-01 ";
        for (String km : new String[]{"12.5", "3"}) {
            RemoteApiManager.getInstance().driverDataReport("868000000000011", "6", day + "08:00:00", day + "08:30:00", "0", km, "", "1",
                    replies.callBack(DriverDataReportCallBack.class), null);
            assertTrue(replies.await() instanceof DriverDataReportAPIEntity);
        }
        main.findFragment(MainFragment.class).start(ItineraryFragment.newInstance());
        idle(1);
        ListView journeys = main.findViewById(R.id.lv_itinerary_loc_list_list);
        until(() -> journeys.getAdapter().getCount() > 0 && !"0.0".contentEquals(text(R.id.tv_month_all_mile)));

        assertEquals("15.5", text(R.id.tv_month_all_mile).toString());
        assertEquals(2, journeys.getAdapter().getCount());

        // the calendar's first day of the month, then OK: that day's journeys
        main.findViewById(R.id.tv_itinerary_loc_calendar).performClick();
        idle(1);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CalendarView calendar = popup.findViewById(R.id.calendarView);
        View month = calendar.getChildAt(0);
        List<Calendar> days = calendar.getCurrentMonthCalendars();
        int cell = 0;
        while (!days.get(cell).isCurrentMonth()) cell++;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 0.5f) * month.getHeight() / 6, 0));
        popup.findViewById(R.id.tv_ok).performClick();
        until(() -> journeys.getAdapter().getCount() > 0);
        assertEquals(2, journeys.getAdapter().getCount());
    }

    @Test
    public void withoutAPhoneFixTheLiveScreensNearbySearchOpensNoSearchAroundZero() throws Exception {
        // no position stored from an earlier run, and the phone has no fix yet
        System.clearProperty("baidu.location");
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(2);
        main.findViewById(R.id.tv_live_poi_search_type1).performClick();
        idle(1);
        assertNull(main.findFragment(PoiSearchFragment.class));
    }

    /**
     * The time-range page ("more" on the loop tab) refuses a range whose start is not before its end (both wheels
     * start at the phone's hour), and the loading spinner its commit showed goes away.
     */
    @Test
    public void theTimeRangePageRefusesARangeEndingWhereItStartsAndEndsItsLoading() throws Exception {
        openLoopTab();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.filelist_menu).performClick();
        RemoteFileDateActivity page = Robolectric.buildActivity(RemoteFileDateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1);
        page.findViewById(R.id.btn_remote_file_date_commit).performClick();
        idle(1);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCarPageOpenedFromTheLiveMapNavigatesFromThePhonesFixThatArrivesOnceItIsOpen() throws Exception {
        System.setProperty("dvr.position", "39.9087,116.3975");
        System.setProperty("baidu.location", "39.9300,116.4040");
        // the location SDKs' set-up once the user has agreed
        ((AiCarApplication) RuntimeEnvironment.getApplication()).initSDK();
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(2);
        BindDevicesManager.getInstance().switchDeviceType("6");
        // the live map's car button; the page's own phone fix comes once it has opened
        main.findViewById(R.id.aumap_button_fullscreen).performClick();
        idle(1);
        until(() -> main.findFragment(RemoteCarPositionFragment.class) != null && text(R.id.tv_remote_car_position_last_record_time).length() > 0);

        Uri route = TrafficSubscriptionsTest.route(main, main.findViewById(R.id.tv_remote_car_position_navi), "com.autonavi.minimap", 1);
        double[] phone = MapNavigator.bd09ToGcj02(39.9300, 116.4040);
        assertEquals(phone[0], Double.parseDouble(route.getQueryParameter("slat")), 1e-6);
        assertEquals(phone[1], Double.parseDouble(route.getQueryParameter("slon")), 1e-6);
    }

    @Test
    public void theLiveScreensMapCentresOnTheReportedCarInBaidusPointsAndStillShowsThePhoneAfterwards() throws Exception {
        System.setProperty("dvr.position", "39.9087,116.3975");
        System.setProperty("baidu.location", "39.9300,116.4040");
        main.findFragment(MainFragment.class).start(RemoteLivePlayFragment.newInstance("6"));
        idle(2);
        MapView map = main.findFragment(RemoteLivePlayFragment.class).getView().findViewById(R.id.amap_tarck_mapView_baidu);
        assertTrue(phoneShown(map));

        // the camera's position (AMap's GCJ-02) arrives, the first since the screen resumed
        BindDevicesManager.getInstance().switchDeviceType("6");
        CarPositionTracker.getInstance().updateCarPos();
        until(() -> map.getMap().getMapStatus().target.latitude != 39.9300);
        MapStatus status = map.getMap().getMapStatus();
        double[] car = MapNavigator.gcj02ToBd09(116.3975, 39.9087);
        assertEquals(car[0], status.target.latitude, 1e-6);
        assertEquals(car[1], status.target.longitude, 1e-6);
        // and the map, still shown, keeps showing the phone (the position arrives off the main thread)
        for (int i = 0; i < 50 && phoneShown(map); i++) Thread.sleep(10);
        assertTrue(phoneShown(map));
    }

    /** Whether the map draws the phone's position, its blue dot (drawn last). */
    private static boolean phoneShown(MapView map) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int circles = drawn.getCirclePaintHistoryCount();
        return circles > 0 && drawn.getDrawnCircle(circles - 1).paint.getColor() == Color.rgb(33, 110, 230);
    }
}
