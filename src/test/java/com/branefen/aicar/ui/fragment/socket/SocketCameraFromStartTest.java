package com.branefen.aicar.ui.fragment.socket;

import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.await;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.listed;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.map.MapTrackView;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.worker.AppDirectories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The socket camera's live page from the main page's recorder entry, on the camera's Wi-Fi, for a user who agreed. */
@RunWith(RobolectricTestRunner.class)
public class SocketCameraFromStartTest {

    private StartApp.StandIns standIns;

    @Before
    public void start() throws Exception {
        // the phone's own position, as Baidu's location reports it
        System.setProperty("baidu.location", "22.5490,114.0640");
        standIns = StartApp.up("R9_0001", null);
        MmkvStore.putBoolean("IS_AGREE", true);
        // the process's next launch: the background set-up (device discovery among it) starts with it
        AiCarApplication.getInstance().onCreate();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("baidu.location");
        standIns.stop();
    }

    /**
     * Runs the main looper until a socket camera that an earlier test's phone heard is forgotten, as the app
     * forgets one 10 s after its last announcement, so that the recorder entry routes by the Wi-Fi alone.
     */
    public static void forgetEarlierSocketCamera() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ConnectManager.getCurrentServer() != null) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 4000) return;
        }
    }

    @Test
    public void aReturningUsersLaunchFindsTheCameraWhoseLiveMapTakesThePhonesFixWhoseTabsListItsFilesAndWhosePhotoComesToThePhone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(ConnectManager::isServerBusy);
        Thread.sleep(650);
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        DvrLivePfdActivity live = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MapTrackView map = (MapTrackView) ((ViewGroup) live.findViewById(R.id.track_map_parent_view)).getChildAt(0);
        assertEquals(22.549, map.getMyLocationLat(), 1e-9);
        assertEquals(114.064, map.getMyLocationLng(), 1e-9);
        // the live view's GPS frames (the car at 22.5431,114.0579, 660 m from the phone): the map stand-in keeps
        // the car's marker at Baidu's 22.54604,114.06956 and the map moves there
        MapView baidu = map.findViewById(R.id.amap_tarck_mapView_baidu);
        List<?> overlays = ReflectionHelpers.getField(baidu.getMap(), "overlays");
        live.findViewById(R.id.preview_start).performClick();
        await(() -> !overlays.isEmpty());
        LatLng car = ((Marker) overlays.get(0)).getPosition(), centre = baidu.getMap().getMapStatus().target;
        assertArrayEquals(new double[]{22.54604, 114.06956, 22.54604, 114.06956},
                new double[]{car.latitude, car.longitude, centre.latitude, centre.longitude}, 5e-5);

        tap(live.findViewById(R.id.gd_icon_remote), 2);
        await(() -> !listed(live).isEmpty());
        assertEquals(List.of("20261215101600.JPG"), listed(live));
        // the photo's cell shows when the camera took it, under that day's header
        GridView files = live.findViewById(R.id.remote_file_gridview);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i) instanceof FileItem) {
                assertEquals(20261215, ((FileItem) files.getAdapter().getItem(i)).getDateKey());
                assertEquals("10:16", ((TextView) files.getAdapter().getView(i, null, files).findViewById(R.id.item_date)).getText().toString());
            }
        }
        Thread.sleep(650);
        live.findViewById(R.id.remote_file_capture_video).performClick();
        await(() -> listed(live).equals(List.of("20261215101610.MP4")));

        // back on the live page, a photo taken now (the first tap asks for storage, which the user allows) is
        // the one copied to the phone
        live.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(live.findViewById(R.id.gd_icon_remote), 0);
        await(() -> live.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        Thread.sleep(650);
        tap(live.findViewById(R.id.gd_icon_remote), 0);
        await(() -> new File(AppDirectories.captureDir, "IMG0001.JPG").exists());
        assertFalse(new File(AppDirectories.captureDir, "20261215101600.JPG").exists());
    }
}
