/*
 * Drives the MStar camera screens end to end, against services started by StartApp.up for device
 * CAR_DVR_0001, reaching them through the main page's device grid. Each test opens
 * MStarLiveActivity with openLive. It follows started activities with next, which checks the
 * intent's target class and builds that activity from it. Most taps go through click and
 * clickItem, which wait out the fast-tap window and idle the main looper first. Camera state is
 * read back from standIns.mstar or over HTTP at WifiDvrConfig.DVR_WIFI_IP, and the before and
 * after hooks bring the services up and down around each test.
 */
package com.branefen.aicar.ui.activity.mstar;

import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.await;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.listed;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.thumbnailsShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.socket.SocketCameraFromStartTest;
import com.branefen.aicar.ui.activity.mstar.setting.MStartSettingActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.mstar.MStarCommandSetsTest;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarLivePlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The MStar camera's screens, reached from the main page's recorder entry on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MStarLiveActivityTest {

    /**
     * Set in start and stopped in stop; tests read the camera's stored settings through its mstar
     * field.
     */
    private StartApp.StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StartApp.up("CAR_DVR_0001", null);
        AiCarApplication.getInstance().initSDK();
        // Clears any socket camera kept from an earlier test before the main page is opened.
        SocketCameraFromStartTest.forgetEarlierSocketCamera();
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
    }

    /** A tap after the app's fast-tap window (600 ms of the wall clock). */
    private static void click(View view) throws InterruptedException {
        // 650 ms exceeds the 600 ms window; the wait uses a real sleep because the window is
        // measured on the wall clock, which idling the paused looper does not advance.
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private static void clickItem(AdapterView<?> grid, int position) throws InterruptedException {
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idle();
        // With a null view, the position is passed as both position and id.
        grid.performItemClick(null, position, position);
    }

    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FileItem && ((FileItem) item).name.equals(name)) return i;
        }
        return -1;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after this one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the camera's live page from the main page's recorder entry. */
    private static MStarLiveActivity openLive() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device grid fills only after the device list loads, so the first item is clicked
        // once the adapter is non-empty.
        await(() -> ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).getAdapter().getCount() > 0);
        clickItem(main.findViewById(R.id.gv_intelligent_car_device), 0);
        MStarLiveActivity live = next(main, MStarLiveActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return live;
    }

    @Test
    public void theCameraFilesAreListedDownloadedAndDeletedAndItsSettingsChanged() throws Exception {
        MStarLiveActivity live = openLive();
        GridView icons = live.findViewById(R.id.gd_icon_mstar);
        // Position 1 of the live page's icon grid opens the device files; position 3 opens the
        // settings.
        clickItem(icons, 1);
        MStarDeviceFileActivity files = next(live, MStarDeviceFileActivity.class);
        await(() -> !listed(files).isEmpty());
        // The camera starts with one photo, so the first tab lists only that file.
        assertEquals(List.of("2026_1215_101600_002.JPG"), listed(files));
        await(() -> thumbnailsShown(files));
        // After switching to the video tab, the list must contain the video and its thumbnails
        // must load before the test goes back to photos.
        click(files.findViewById(R.id.remote_file_capture_video));
        await(() -> listed(files).contains("2026_1215_101500_001.MP4"));
        await(() -> thumbnailsShown(files));

        click(files.findViewById(R.id.remote_file_capture_img));
        await(() -> listed(files).contains("2026_1215_101600_002.JPG"));
        AdapterView<?> grid = files.findViewById(R.id.remote_file_gridview);
        // file_list_menu enters selection, the item click selects the photo, and the download
        // button then acts on that selection.
        click(files.findViewById(R.id.file_list_menu));
        clickItem(grid, position(grid, "2026_1215_101600_002.JPG"));
        click(files.findViewById(R.id.file_list_menu_download));
        File saved = new File(AppDirectories.captureDir, "2026_1215_101600_002.JPG");
        // Success is judged by the toast text matching tip_download_success, after which the file
        // must exist in captureDir.
        await(() -> files.getString(R.string.tip_download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.isFile());

        click(files.findViewById(R.id.file_list_menu));
        clickItem(grid, position(grid, "2026_1215_101600_002.JPG"));
        click(files.findViewById(R.id.file_list_menu_delete));
        MStarCommandSetsTest.drain();
        HttpURLConnection photo = (HttpURLConnection) new URL("http://" + WifiDvrConfig.DVR_WIFI_IP + "/SD/Photo/2026_1215_101600_002.JPG").openConnection();
        // The delete must reach the camera: after the drain, the photo's URL answers 404, and only
        // then is the list expected to empty.
        assertEquals(404, photo.getResponseCode());
        await(() -> listed(files).isEmpty());

        // Finishing the files page leaves the live page on top, and its icon grid is used again to
        // open settings.
        files.finish();
        clickItem(icons, 3);
        MStartSettingActivity settings = next(live, MStartSettingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View high = settings.findViewById(R.id.setting_volume_high);
        // The view is marked pressed before the click, as a real touch would leave it.
        high.setPressed(true);
        high.performClick();
        await(() -> WifiDvrConfig.VALUE_VOLUME_HIGH.equals(standIns.mstar.setting(WifiDvrConfig.KEY_SETTING_VOLUME)));
    }

    /** Done in the quality and clip-time popups without a choice sends the camera its own values back. */
    @Test
    public void doneWithoutAChoiceKeepsTheCamerasQualityAndClipTime() throws Exception {
        MStarLiveActivity live = openLive();
        // The resolution is first set to the normal quality directly on the camera over HTTP, so
        // the value sent back on done has a known expected value.
        HttpURLConnection normal = (HttpURLConnection) new URL("http://" + WifiDvrConfig.DVR_WIFI_IP + "/cgi-bin/Config.cgi?action=set&property="
                + WifiDvrConfig.KEY_SETTING_RESOLUTION + "&value=" + WifiDvrConfig.VALUE_RECORD_QUALITY_NORMAL).openConnection();
        assertEquals(200, normal.getResponseCode());
        clickItem(live.findViewById(R.id.gd_icon_mstar), 3);
        MStartSettingActivity settings = next(live, MStartSettingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drain between two idle periods lets the settings page finish reading the camera's
        // values before the popups open.
        MStarCommandSetsTest.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(settings.findViewById(R.id.settings_layout_video_quality));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwin_confirm).performClick();
        click(settings.findViewById(R.id.settings_layout_record_time));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwin_confirm).performClick();
        MStarCommandSetsTest.drain();
        assertEquals(WifiDvrConfig.VALUE_RECORD_QUALITY_NORMAL, standIns.mstar.setting(WifiDvrConfig.KEY_SETTING_RESOLUTION));
        // The clip time is never set by the test, so VALUE_VIDEO_CLIP_TIME_1 is the value the
        // camera holds from the start.
        assertEquals(WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1, standIns.mstar.setting(WifiDvrConfig.KEY_SETTING_VIDEO_CLIP_TIME));
    }

    /** The time watermark switch turns the camera's record stamp off and on again. */
    @Test
    public void theWatermarkSwitchTurnsTheCamerasRecordStampOffAndOn() throws Exception {
        MStarLiveActivity live = openLive();
        clickItem(live.findViewById(R.id.gd_icon_mstar), 3);
        MStartSettingActivity settings = next(live, MStartSettingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View watermark = settings.findViewById(R.id.settings_time_watermark_switch);
        watermark.setPressed(true);
        watermark.performClick();
        // The record stamp is stored under Camera.Menu. followed by PROPERTY_REC_STAMP; the first
        // click turns it off and the second turns it back on.
        await(() -> WifiDvrConfig.VALUE_OFF.equals(standIns.mstar.setting("Camera.Menu." + WifiDvrConfig.PROPERTY_REC_STAMP)));
        watermark.performClick();
        await(() -> WifiDvrConfig.VALUE_ON.equals(standIns.mstar.setting("Camera.Menu." + WifiDvrConfig.PROPERTY_REC_STAMP)));
    }

    /** The live page reads the stream's address from the camera's answer, in the camera's CRLF lines. */
    @Test
    public void theLiveStreamsAddressIsReadFromTheCamerasAnswer() throws Exception {
        assertEquals(200, ((HttpURLConnection) new URL("http://" + WifiDvrConfig.DVR_WIFI_IP + "/cgi-bin/Config.cgi?action=set&property="
                + WifiDvrConfig.PROPERTY_PREVIEW_RTSP + "&value=4").openConnection()).getResponseCode());
        openLive();
        await(() -> ("rtsp://" + WifiDvrConfig.DVR_WIFI_IP + WifiDvrConfig.VALUE_RTSP_H264_PCM_URL).equals(MStarLivePlayManager.instance().getLiveStreamUrl()));
    }

    /** A tab tapped right after another (inside the app's fast-tap window) shows its own files. */
    @Test
    public void aTabTappedRightAfterAnotherShowsItsOwnFiles() throws Exception {
        MStarLiveActivity live = openLive();
        clickItem(live.findViewById(R.id.gd_icon_mstar), 1);
        MStarDeviceFileActivity files = next(live, MStarDeviceFileActivity.class);
        await(() -> !listed(files).isEmpty());
        click(files.findViewById(R.id.remote_file_capture_video));
        // This tap follows the previous one with no wait, so it falls inside the fast-tap window;
        // the list must still end up showing the photo tab's single photo.
        files.findViewById(R.id.remote_file_capture_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> List.of("2026_1215_101600_002.JPG").equals(listed(files)));
    }
}
