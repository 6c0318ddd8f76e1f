package com.branefen.aicar.ui.fragment.nvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.activity.live.DvrLiveNvtActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.file.worker.AppDirectories;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.nvtkit.VideoEngine;
import com.tortetec.wifi.util.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.nvt.NvtCamera;

/** The Novatek live page's icon grid against the camera's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NvtLivePlayFragmentTest {

    private NvtCamera camera;
    private DvrLiveNvtActivity activity;
    /**
     * Appended to by the wrapped handlers while await conditions iterate it; entries are the bare
     * command number or number=argument.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void open() throws Exception {
        camera = NvtCamera.start();
        // One 4-byte photo and one 10-byte video; tests rely on the count of two, the 10-byte
        // download length and the MOVIE folder.
        camera.files.put("A:\\CARDV\\PHOTO\\2026_1215_101600_002.JPG", new byte[4]);
        camera.files.put("A:\\CARDV\\MOVIE\\2026_1215_101500_001.MP4", new byte[10]);
        // Wraps every handler in place, so later camera.commands.get lookups are logged too:
        // argument "1" to 2001 gives "2001=1", a null argument the bare number.
        camera.commands.replaceAll((cmd, command) -> (c, n, arg) -> {
            sent.add(arg == null ? String.valueOf(n) : n + "=" + arg);
            return command.answer(c, n, arg);
        });
        StartApp.host();
        activity = Robolectric.buildActivity(DvrLiveNvtActivity.class).setup().get();
        // The page starts the camera recording as it shows.
        await(() -> sent.contains("2001=1"));
    }

    @After
    public void close() {
        // the kit's notification socket reads until its session ends
        NvtKitFacade.endSession();
        camera.stop();
    }

    /** Taps the icon at the position of a live page's icon grid. */
    public static void tap(GridView grid, int position) {
        // Builds the tile from the adapter instead of a laid-out child, so it works before layout;
        // the id passed is the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The names of the files that a device file page's grid lists. */
    public static List<String> listed(Activity activity) {
        List<String> names = new ArrayList<>();
        for (FileItem item : items(activity)) names.add(item.name);
        return names;
    }

    /** Whether each file tile of a device file page's grid shows a picture loaded for it, not the placeholder. */
    public static boolean thumbnailsShown(Activity activity) {
        // False at the first tile without a loaded bitmap; then the loaded tiles must number as
        // many as the file items, so tiles not yet laid out give false and an empty page gives
        // true.
        AdapterView<?> grid = activity.findViewById(R.id.remote_file_gridview);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView tile = grid.getChildAt(i).findViewById(R.id.item_img);
            if (tile == null) continue;
            if (!(tile.getDrawable() instanceof BitmapDrawable)
                    || shadowOf(tile.getDrawable()).getCreatedFromResId() == R.drawable.thumbnail_default) return false;
            shown++;
        }
        return shown == items(activity).size();
    }

    private static List<FileItem> items(Activity activity) {
        List<FileItem> items = new ArrayList<>();
        AdapterView<?> grid = activity.findViewById(R.id.remote_file_gridview);
        // A page with no file grid gives an empty list; adapter entries that are not FileItem are
        // skipped.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FileItem) items.add((FileItem) item);
        }
        return items;
    }

    /** On the device file page: the tab, then select all and the menu action. */
    private void selectAllOnTab(int tab, String name, int action) throws InterruptedException {
        // Icon 1 opens the device file page; its tab view exists only once that page shows.
        tap(activity.findViewById(R.id.gd_icon_nvt), 1);
        await(() -> activity.findViewById(tab) != null);
        activity.findViewById(tab).performClick();
        // The file must be listed before selecting, or select-all would miss it.
        await(() -> listed(activity).contains(name));
        activity.findViewById(R.id.filelist_menu).performClick();
        activity.findViewById(R.id.filelist_menu_select).performClick();
        activity.findViewById(action).performClick();
    }

    /**
     * Up to 100 rounds, each advancing the main looper's clock 100 ms and sleeping 50 ms of real
     * time for background threads: about 5 s real, 10 s looper time; an already true condition
     * returns at once, and one never true fails the assertion.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void takingAPhotoWhileRecordingStoresItOnTheCard() throws Exception {
        Thread.sleep(1100);
        tap(activity.findViewById(R.id.gd_icon_nvt), 0);
        // Three files: the two seeded ones plus the new photo.
        await(() -> camera.files.size() == 3);
        // The command goes out without an argument, so it is logged as the bare number.
        assertTrue(sent.contains("2017"));
    }

    @Test
    public void takingAPhotoWhileNotRecordingStoresItAndSaysSo() throws Exception {
        // the camera's own record button stops the recording the page started
        camera.commands.get(2001).answer(camera, 2001, "0");
        Thread.sleep(1100);
        tap(activity.findViewById(R.id.gd_icon_nvt), 0);
        // Here the photo's success shows as the latest toast, after which the card holds three
        // files.
        await(() -> "抓拍图片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, camera.files.size());
    }

    @Test
    public void stoppingTheLiveViewWhileItStartsKeepsItStopped() throws Exception {
        // Cleared so that "3001=1" can only come from this click and not from setup.
        sent.clear();
        activity.findViewById(R.id.iv_nvt_live_preview_start).performClick();
        await(() -> sent.contains("3001=1"));
        Thread.sleep(400);
        activity.findViewById(R.id.preview_container).performClick();
        activity.findViewById(R.id.preview_stop).performClick();
        // Gives the start 1.5 s to finish and then runs the main looper's queued work, after which
        // the start button must still be shown.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.iv_nvt_live_preview_start).isShown());
    }

    @Test
    public void theDeviceFilesPageShowsTheCardsPhotos() throws Exception {
        tap(activity.findViewById(R.id.gd_icon_nvt), 1);
        await(() -> listed(activity).contains("2026_1215_101600_002.JPG"));
        assertFalse(listed(activity).contains("2026_1215_101500_001.MP4"));
    }

    @Test
    public void theFullscreenButtonOpensTheFullscreenLivePageWithTheCamerasLiveView() throws Exception {
        activity.findViewById(R.id.iv_nvt_live_fullscreen).performClick();
        // Robolectric only records the started intent; the test builds the fullscreen activity
        // from it itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NvtLiveFullscreenActivity.class.getName(), next.getComponent().getClassName());
        Activity fullscreen = Robolectric.buildActivity(NvtLiveFullscreenActivity.class, next).setup().get();
        assertTrue(fullscreen.findViewById(R.id.texture_view_nvt_live).isShown());
        String link = "rtsp://" + camera.host() + "/xxx.mov";
        await(() -> link.equals(NetUtils.movieLiveViewLink) && VideoEngine.getMediaPlayer() != null);
        fullscreen.findViewById(R.id.iv_nvt_live_back).performClick();
        assertTrue(fullscreen.isFinishing());
    }

    /** The system back key leaves the fullscreen live page as its back button does: the live view stops and its time is reported. */
    @Test
    public void theSystemBackOnTheFullscreenLivePageStopsTheLiveViewAndReportsItsTime() throws Exception {
        Activity fullscreen = Robolectric.buildActivity(NvtLiveFullscreenActivity.class).setup().get();
        await(() -> !fullscreen.findViewById(R.id.iv_nvt_live_preview_start).isShown() && sent.contains("3034=0"));
        // Cleared so that the command and the MPLogger entry checked below can only come from the
        // back press.
        sent.clear();
        ShadowLog.clear();
        fullscreen.onBackPressed();
        assertTrue(fullscreen.isFinishing());
        await(() -> sent.contains("3034=0"));
        assertTrue(ShadowLog.getLogsForTag("MPLogger").stream().anyMatch(log -> log.msg.contains("dvr_live_video")));
    }

    @Test
    public void aCameraVideoDownloadsToThePhoneAndPlaysFromTheCamera() throws Exception {
        String name = "2026_1215_101500_001.MP4";
        // An earlier run's copy is removed so the length check below reflects this download.
        File saved = new File(AppDirectories.baseDir, name);
        saved.delete();
        selectAllOnTab(R.id.remote_file_capture_video, name, R.id.filelist_menu_download);
        await(() -> saved.length() == 10);
        assertEquals(10, items(activity).get(0).size);
        AdapterView<?> grid = activity.findViewById(R.id.remote_file_gridview);
        int at = 0;
        while (!(grid.getAdapter().getItem(at) instanceof FileItem)) at++;
        // The first FileItem's position is found by skipping other entries; the tap passes no
        // view.
        grid.performItemClick(null, at, at);
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The card path A:\CARDV\MOVIE\ maps to /CARDV/MOVIE/ over HTTP on the camera host.
        assertEquals("http://" + camera.host() + "/CARDV/MOVIE/" + name, player.getStringExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL));
        Robolectric.buildActivity(UrlVideoBrowActivity.class, player).setup();
        await(() -> GSYVideoManager.instance().isPlaying());
    }

    @Test
    public void deletingOnTheLockedTabRemovesTheLockedFileFromTheCard() throws Exception {
        // A video in MOVIE\RO is what the locked tab must list.
        String locked = "A:\\CARDV\\MOVIE\\RO\\2026_1215_101400_003.MP4";
        camera.files.put(locked, new byte[10]);
        selectAllOnTab(R.id.remote_file_lock, "2026_1215_101400_003.MP4", R.id.filelist_menu_delete);
        await(() -> !camera.files.containsKey(locked));
        assertEquals(2, camera.files.size());
    }

    @Test
    public void theVersionPageShowsTheCamerasVersionAndResetsItsSettings() throws Exception {
        // A stored setting whose removal shows that the reset reached the camera.
        camera.settings.put(2002, "2");
        tap(activity.findViewById(R.id.gd_icon_nvt), 3);
        await(() -> activity.findViewById(R.id.settings_layout_version) != null);
        await(() -> ((TextView) activity.findViewById(R.id.settings_wifi_config)).getText().toString().contains(camera.ssid));
        activity.findViewById(R.id.settings_layout_version).performClick();
        await(() -> activity.findViewById(R.id.tv_version) != null
                && ((TextView) activity.findViewById(R.id.tv_version)).getText().toString().contains(camera.version));
        activity.findViewById(R.id.settings_version_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        await(() -> !camera.settings.containsKey(2002));
    }

    @Test
    public void theSdCardPageShowsTheCardAndFormatsIt() throws Exception {
        tap(activity.findViewById(R.id.gd_icon_nvt), 3);
        await(() -> activity.findViewById(R.id.settings_layout_sdcard) != null);
        activity.findViewById(R.id.settings_layout_sdcard).performClick();
        await(() -> activity.findViewById(R.id.settings_sdcard_size_value) != null
                && ((TextView) activity.findViewById(R.id.settings_sdcard_size_value)).getText().toString().endsWith("GB"));
        activity.findViewById(R.id.settings_sdcard_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        await(camera.files::isEmpty);
    }

    /** On normal quality and 5-minute clips, Done without a choice (for the clips after a cancel) sends the camera its own values back. */
    @Test
    public void theSettingsDoneWithoutAChoiceKeepsTheCamerasQualityAndRecordTime() throws Exception {
        // Seeds both settings so the values sent back can be compared with them.
        camera.settings.put(2002, "1");
        camera.settings.put(2003, "3");
        tap(activity.findViewById(R.id.gd_icon_nvt), 3);
        await(() -> activity.findViewById(R.id.settings_layout_video_quality) != null);
        await(() -> ((TextView) activity.findViewById(R.id.settings_wifi_config)).getText().toString().contains(camera.ssid));
        activity.findViewById(R.id.settings_layout_video_quality).performClick();
        popup(R.id.tv_popwin_confirm);
        await(() -> sent.stream().anyMatch(command -> command.startsWith("2002=")));
        // The value sent back is still the camera's 1.
        assertEquals(1, Integer.parseInt(camera.settings.get(2002)));
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        // The record-time popup is cancelled once and then reopened, so this Done follows a
        // cancel.
        popup(R.id.tv_popwin_cancel);
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        popup(R.id.tv_popwin_confirm);
        await(() -> sent.stream().anyMatch(command -> command.startsWith("2003=")));
        // After the cancel the camera's own 3 still comes back.
        assertEquals(3, Integer.parseInt(camera.settings.get(2003)));
    }

    private static void popup(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** On 5-minute clips, Done in the record-time popup without a choice sends the camera its own value back. */
    @Test
    public void theSettingsRecordTimeDoneWithoutAChoiceKeepsTheCamerasRecordTime() throws Exception {
        camera.settings.put(2003, "3");
        tap(activity.findViewById(R.id.gd_icon_nvt), 3);
        await(() -> activity.findViewById(R.id.settings_record_time_value) != null);
        // Waits until the label shows the public_settings_record_time_m4 text, so the page has
        // read the camera's value before the popup opens.
        await(() -> activity.getString(R.string.public_settings_record_time_m4).equals(((TextView) activity.findViewById(R.id.settings_record_time_value)).getText().toString()));
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        popup(R.id.tv_popwin_confirm);
        await(() -> sent.stream().anyMatch(command -> command.startsWith("2003=")));
        assertEquals(3, Integer.parseInt(camera.settings.get(2003)));
    }
}
