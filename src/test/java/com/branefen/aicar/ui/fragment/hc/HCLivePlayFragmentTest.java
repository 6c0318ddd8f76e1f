package com.branefen.aicar.ui.fragment.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.map.MapTrackView;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.collection.FileItem;
import com.branefen.backend.Session;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libnet.file.worker.AppDirectories;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.nvt.NvtCamera;

/** The HC camera's live screen over Wi-Fi, as the intelligent page opens it, against the camera and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HCLivePlayFragmentTest {

    private BackendServer backend;
    private NvtCamera camera;
    /**
     * Controller of the screen open() built, kept so a test can take it through pause, stop and
     * destroy.
     */
    private ActivityController<DvrLivePfdActivity> screen;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        camera = NvtCamera.start();
        StartApp.host();
    }

    @After
    public void stop() {
        // Signs out after each test, since the login is held by a shared manager and would carry
        // into the next test.
        LoginManager.getInstance().clearLoginStatus();
        camera.stop();
        backend.stop();
    }

    private DvrLivePfdActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrLivePfdActivity.class).putExtra("deviceTypeId", "WIFI_DVR_4G");
        screen = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup();
        // Two seconds of looper time for the screen's first exchanges with the camera.
        run(2);
        return screen.get();
    }

    /** Opens the live page and its settings (the icon grid's fifth entry). */
    private DvrLivePfdActivity openSettings() throws InterruptedException {
        DvrLivePfdActivity activity = open();
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 4, 4);
        run(2);
        return activity;
    }

    /** Runs the main looper for the given seconds of its clock while the stand-ins answer. */
    public static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    @Test
    public void aSignedInUserIsOfferedToBindTheCameraByItsImei() throws Exception {
        // Set before opening, so the screen reads this IMEI from the camera.
        camera.imei = "868000000000013";
        Session.login(backend, "13800000161");
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        run(2);
        assertTrue(BindDevicesManager.getInstance().isWifiDeviceBind("868000000000013"));
    }

    @Test
    public void aRecordedClipIsCutOnTheCameraAndDownloaded() throws Exception {
        DvrLivePfdActivity activity = open();
        GridView menu = activity.findViewById(R.id.gd_icon_nvt);
        // The second icon starts a clip: the camera's 8603 turns to "1" and the red point shows.
        menu.performItemClick(null, 1, 1);
        run(1);
        assertEquals("1", camera.settings.get(8603));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_redpoint).getVisibility());
        // 15 s of looper time for the clip to end and download. The clip is the card file under an
        // EMR folder, and its name after the last backslash must exist in captureDir;
        // findFirst().get() throws if there is no such file.
        run(15);
        String clip = camera.files.keySet().stream().filter(path -> path.contains("\\EMR\\")).findFirst().get();
        assertEquals(View.GONE, activity.findViewById(R.id.record_redpoint).getVisibility());
        assertTrue(new File(AppDirectories.captureDir, clip.substring(clip.lastIndexOf('\\') + 1)).isFile());
    }

    /** The clip's status query is cut off (as when the camera's Wi-Fi drops): the waiting dialog closes. */
    @Test
    public void aClipWhoseStatusQueryFailsClosesTheWaitingDialog() throws Exception {
        camera.commands.put(8604, (c, cmd, arg) -> { throw new IllegalStateException("connection dropped"); });
        DvrLivePfdActivity activity = open();
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 1, 1);
        // 16 s of looper time for the screen to give up; the last dialog shown must be the waiting
        // ProgressDialog, now closed.
        run(16);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        assertFalse(waiting.isShowing());
    }

    /** The command answered only once the latch is opened. */
    public static NvtCamera.Command heldUntil(CountDownLatch latch, NvtCamera.Command answer) {
        return (c, cmd, arg) -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return answer.answer(c, cmd, arg);
        };
    }

    /**
     * Leaving the screen while a clip is recorded and the car's GPS is asked for (its answer cut off once left): nothing
     * of the screen runs on (no crash at the clip's query, no GPS poll), and its map lets the phone's sensors go.
     */
    @Test
    public void leavingTheScreenWhileRecordingReleasesIt() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The 8601 answer waits until the screen is gone, then fails as a dropped link.
        camera.commands.put(8601, heldUntil(left, (c, cmd, arg) -> { throw new IllegalStateException("connection dropped"); }));
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        DvrLivePfdActivity activity = open();
        // While the screen is open, its MapTrackView listens to the phone's sensors.
        assertTrue(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof MapTrackView));
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 1, 1);
        run(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_redpoint).getVisibility());
        screen.pause().stop().destroy();
        left.countDown();
        run(15);
        // Duration.ZERO means the main looper has no task left queued, so after 15 s nothing of
        // the screen, such as a poll or a retry, is still pending.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertFalse(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof MapTrackView));
    }

    /** The camera's IMEI answers after the signed-in user has left the screen: the app goes on without a crash. */
    @Test
    public void anImeiAnsweredAfterTheScreenWasLeftIsDropped() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        camera.commands.put(8600, heldUntil(left, camera.commands.get(8600)));
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Session.login(backend, "13800000161");
            open();
            screen.pause().stop().destroy();
            left.countDown();
            run(2);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void theSettingsShowTheCamerasWifiAndImeiAndSendItTheMuteSwitchAndANewWifiPassword() throws Exception {
        DvrLivePfdActivity activity = openSettings();
        assertTrue(((TextView) activity.findViewById(R.id.settings_wifi_config)).getText().toString().contains("NVT-DVR 12345678"));
        assertTrue(((TextView) activity.findViewById(R.id.settings_tv_imei)).getText().toString().contains(camera.imei));
        View mute = activity.findViewById(R.id.settings_switch_record_mute);
        // The switch is set pressed before the click, as under a finger; the camera's 2007 must
        // then read "0".
        mute.setPressed(true);
        mute.performClick();
        run(1);
        assertEquals("0", camera.settings.get(2007));

        // the Wi-Fi dialog shows the camera's name (not to be edited) and sends the password typed
        activity.findViewById(R.id.settings_wifi_layout).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        TextView name = wifi.findViewById(R.id.edit_username);
        // The name is shown but is not a text editor, so it can't be typed into; only the password
        // reaches the camera, under 3004.
        assertEquals("NVT-DVR", name.getText().toString());
        assertFalse(name.onCheckIsTextEditor());
        ((EditText) wifi.findViewById(R.id.edit_password)).setText("87654321");
        wifi.findViewById(R.id.dialog_btn_confirm).performClick();
        run(1);
        assertEquals("87654321", camera.settings.get(3004));
    }

    @Test
    public void theFileListsPhoneTabShowsThePhotosSavedOnThePhone() throws Exception {
        new File(AppDirectories.captureDir).mkdirs();
        // An empty file with a card-style name in captureDir before opening, so the phone tab has
        // a photo to list.
        new File(AppDirectories.captureDir, "2026_1215_101600_002.JPG").createNewFile();
        DvrLivePfdActivity activity = open();
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 2, 2);
        run(1);
        activity.findViewById(R.id.title_tab_phone_file).performClick();
        run(1);
        View phone = activity.findViewById(R.id.file_list_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        // Only FileItem entries are taken, so any other adapter entry is ignored when names are
        // collected.
        Adapter grid = ((GridView) phone.findViewById(R.id.gridview)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItem(i) instanceof FileItem) shown.add(((FileItem) grid.getItem(i)).name);
        }
        assertTrue(shown.contains("2026_1215_101600_002.JPG"));
    }

    /** The view of the shown fragment of the given type, among the activity's fragments and theirs. */
    private static View view(FragmentManager fragments, Class<?> type) {
        // Depth first: a fragment of the type gives its own view, and any other is searched
        // through its child fragments. The first non-null view wins; null means no such fragment
        // is shown.
        for (Fragment fragment : fragments.getFragments()) {
            View view = type.isInstance(fragment) ? fragment.getView() : view(fragment.getChildFragmentManager(), type);
            if (view != null) return view;
        }
        return null;
    }

    /** The video settings page: on normal quality and 5-minute clips, Done without a choice sends the camera its own values back. */
    @Test
    public void theVideoSettingsDoneWithoutAChoiceKeepsTheCamerasQualityAndRecordTime() throws Exception {
        // The camera starts on 1 and 3; Done with nothing chosen must send each value back
        // unchanged.
        camera.settings.put(2002, "1");
        camera.settings.put(2003, "3");
        DvrLivePfdActivity activity = openSettings();
        activity.findViewById(R.id.settings_layout_videoset).performClick();
        run(2);
        // The video page is a fragment inside the activity's fragments, so it is found by type.
        View video = view(activity.getSupportFragmentManager(), HCSettingVideoFragment.class);
        video.findViewById(R.id.settings_layout_video_quality).performClick();
        popup(R.id.tv_popwin_confirm);
        // Compared as a number, so the check does not fix the string's exact form.
        assertEquals(1, Integer.parseInt(camera.settings.get(2002)));
        video.findViewById(R.id.settings_layout_record_time).performClick();
        popup(R.id.tv_popwin_confirm);
        assertEquals("3", camera.settings.get(2003));
    }

    /** Leaving the version page right after tapping reboot, before the camera's version reply, crashes nothing. */
    @Test
    public void leavingTheVersionPageBeforeItsReplyAndRightAfterRebootCrashesNothing() throws Exception {
        DvrLivePfdActivity activity = openSettings();
        CountDownLatch left = new CountDownLatch(1), answered = new CountDownLatch(1);
        NvtCamera.Command version = camera.commands.get(3012);
        camera.commands.put(3012, (c, cmd, arg) -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            answered.countDown();
            return version.answer(c, cmd, arg);
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            activity.findViewById(R.id.settings_layout_version).performClick();
            run(1);
            activity.findViewById(R.id.settings_version_reboot).performClick();
            // Back comes right after reboot, while the reply is still held.
            activity.onBackPressed();
            run(1);
            left.countDown();
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            run(5);
        } finally {
            left.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    /** Taps a button of the popup shown last. */
    private static void popup(int button) throws InterruptedException {
        // The application shadow keeps the last popup window shown; its content view holds the
        // confirm and cancel buttons.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        run(1);
    }

    /** On normal quality and 5-minute clips, Done without a choice (for the clips after a cancel) sends the camera its own values back. */
    @Test
    public void theSettingsDoneWithoutAChoiceKeepsTheCamerasQualityAndRecordTime() throws Exception {
        camera.settings.put(2002, "1");
        camera.settings.put(2003, "3");
        DvrLivePfdActivity activity = openSettings();
        activity.findViewById(R.id.settings_layout_video_quality).performClick();
        popup(R.id.tv_popwin_confirm);
        assertEquals(1, Integer.parseInt(camera.settings.get(2002)));
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        // Cancel closes the first record-time popup; the second popup, confirmed with no choice,
        // must still send 3.
        popup(R.id.tv_popwin_cancel);
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        popup(R.id.tv_popwin_confirm);
        assertEquals(3, Integer.parseInt(camera.settings.get(2003)));
    }

    /** On 5-minute clips, Done in the settings' record-time popup without a choice sends the camera its own value back. */
    @Test
    public void theSettingsRecordTimeDoneWithoutAChoiceKeepsTheCamerasRecordTime() throws Exception {
        camera.settings.put(2003, "3");
        DvrLivePfdActivity activity = openSettings();
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        popup(R.id.tv_popwin_confirm);
        assertEquals(3, Integer.parseInt(camera.settings.get(2003)));
    }
}
