package com.branefen.aicar.ui.fragment.hc;

import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.heldUntil;
import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.run;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.await;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.listed;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.thumbnailsShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.socket.SocketCameraFromStartTest;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.file.worker.AppDirectories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The HC camera's live screen from the main page's recorder entry, on the camera's Wi-Fi, for a user who agreed. */
@RunWith(RobolectricTestRunner.class)
public class HCCameraFromStartTest {

    private StartApp.StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StartApp.up("CAR-4GDVR_0001", null);
        AiCarApplication.getInstance().initSDK();
        AiCarApplication.getInstance().initOtherSDK();
        SocketCameraFromStartTest.forgetEarlierSocketCamera();
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
    }

    /**
     * Adapter index of the FileItem with that name, or -1; entries that are not FileItems are
     * skipped but still counted, so the index is the position a click needs.
     */
    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FileItem && ((FileItem) item).name.equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void theCardsPhotoAndVideoAreListedThePhotoDownloadedAndTheVideoPlayed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        Thread.sleep(650);
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 0, 0);
        // Tapping the device grid's first tile makes the main page start the live screen; its
        // intent is taken next.
        run(3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the recorded intent, since Robolectric does not launch it.
        DvrLivePfdActivity live = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup().get();
        run(2);
        ((GridView) live.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 2, 2);
        // The third icon opened the file list, which first shows the card's photos, here the one
        // JPG.
        run(3);
        assertEquals(List.of("2026_1215_101600_002.JPG"), listed(live));
        await(() -> thumbnailsShown(live));
        AdapterView<?> grid = live.findViewById(R.id.remote_file_gridview);
        // The menu enters select mode, the tap selects the photo, and download copies it into
        // captureDir.
        live.findViewById(R.id.filelist_menu).performClick();
        grid.performItemClick(null, position(grid, "2026_1215_101600_002.JPG"), 0);
        live.findViewById(R.id.filelist_menu_download).performClick();
        run(3);
        assertTrue(new File(AppDirectories.captureDir, "2026_1215_101600_002.JPG").isFile());

        Thread.sleep(650);
        // The video tab lists the card's MP4 in place of the photo.
        live.findViewById(R.id.remote_file_capture_video).performClick();
        run(1);
        assertEquals(List.of("2026_1215_101500_001.MP4"), listed(live));
        await(() -> thumbnailsShown(live));
        // the card's size of the video (64 KB)
        assertEquals("64.0KB", ((TextView) grid.findViewById(R.id.item_size)).getText().toString());
        grid.performItemClick(null, position(grid, "2026_1215_101500_001.MP4"), 0);
        Intent play = shadowOf(live).getNextStartedActivity();
        HCVideoPlayerActivity player = Robolectric.buildActivity(HCVideoPlayerActivity.class, play).setup().get();
        run(1);
        assertTrue(player.prepared);
        assertEquals("http://" + standIns.nvt.host() + "/CARDV/MOVIE/2026_1215_101500_001.MP4",
                play.getStringExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL));
    }

    /** An event recording on the card is listed with the locked videos, not with the ordinary ones. */
    @Test
    public void anEventRecordingIsListedWithTheLockedVideos() throws Exception {
        // An extra 16-byte file in the card's 2_EVENT folder, added before any screen asks for the
        // list.
        standIns.nvt.files.put("A:\\CARDV\\2_EVENT\\2026_1215_101700_003.MP4", new byte[16]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        Thread.sleep(650);
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 0, 0);
        run(3);
        DvrLivePfdActivity live = Robolectric.buildActivity(DvrLivePfdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        run(2);
        ((GridView) live.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 2, 2);
        run(3);
        Thread.sleep(650);
        // The lock tab must list only the event file, and the video tab afterwards only the
        // ordinary clip.
        live.findViewById(R.id.remote_file_lock).performClick();
        run(1);
        assertEquals(List.of("2026_1215_101700_003.MP4"), listed(live));
        Thread.sleep(650);
        live.findViewById(R.id.remote_file_capture_video).performClick();
        run(1);
        assertEquals(List.of("2026_1215_101500_001.MP4"), listed(live));
    }

    /** Leaving the main page before the camera tells what it is drops the late answer; nothing fails. */
    @Test
    public void leavingBeforeTheCameraAnswersTheTileDropsItsAnswer() throws Exception {
        // Uncaught exceptions from any thread are collected here instead of ending the run; the
        // earlier handler comes back in finally.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        CountDownLatch left = new CountDownLatch(1);
        standIns.nvt.commands.put(3012, heldUntil(left, standIns.nvt.commands.get(3012)));
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            run(2);
            Thread.sleep(650);
            ((GridView) screen.get().findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 0, 0);
            run(2);
            // The main page goes through pause, stop and destroy while that answer is still held.
            screen.pause().stop().destroy();
            left.countDown();
            // 500 ms of real time for the released answer to come back and be handled.
            Thread.sleep(500);
            assertEquals("[]", failures.toString());
        } finally {
            left.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
