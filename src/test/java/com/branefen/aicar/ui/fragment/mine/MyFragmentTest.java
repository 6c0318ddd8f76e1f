/*
 * Exercises the mine tab of the main screen: login gating for a guest, then the firmware update
 * row for a 4G camera reached through the car tab. The firmware tests start the app with a camera
 * named by StartApp.up and open the recorder entry, so the camera's product and version are known.
 * They then tap the firmware row three times: once to query, once to download and once to upload.
 * The looper is paused, so posted main-thread work waits until a test or helper lets the looper
 * run. Each test stops what it started in finally.
 */
package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.heldUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.live.FirmwarePrefs;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest;
import com.branefen.aicar.ui.fragment.socket.SocketCameraFromStartTest;
import com.branefen.backend.BackendServer;
import com.branefen.libaccount.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.firmware.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFragmentTest {

    private static final String MOBILE = "13800000012";

    /** Logged out, the mine tab asks for a login; logged in, it names the account and opens its messages. */
    @Test
    public void theMineTabSendsAGuestToLoginAndAnAccountToItsMessages() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_main_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing drops anything launched while the main screen set up, so the next started
            // activity checked is the tap's.
            shadowOf(main).clearNextStartedActivities();

            main.findViewById(R.id.rl_my_msg_center).performClick();
            // A guest tapping the message center is sent to login; a guest tapping orders gets a
            // dialog instead.
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            main.findViewById(R.id.rl_my_order).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            LoginActivityTest.logIn(backend, MOBILE);
            TextView name = main.findViewById(R.id.user_tv_name);
            // The name row shows the account's mobile once the login has reached the tab, and the
            // wait polls until it does.
            await(() -> MOBILE.equals(name.getText().toString()));
            main.findViewById(R.id.rl_my_msg_center).performClick();
            Intent messages = shadowOf(main).getNextStartedActivity();
            assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
            // Opened from this row, the message center gets "0" for isOpenMsg.
            assertEquals("0", messages.getStringExtra("isOpenMsg"));
        } finally {
            LoginManager.getInstance().clearLoginStatus();
            backend.stop();
        }
    }

    /** Opens the 4G camera's screens from the main page and taps the firmware row, which offers the newer release. */
    private static MainActivity offerTheFirmwareUpdate(ActivityController<MainActivity> screen) throws Exception {
        AiCarApplication.getInstance().initSDK();
        AiCarApplication.getInstance().initOtherSDK();
        // Forgets any socket camera left from an earlier test, so that camera cannot stand in the
        // way of the 4G one.
        SocketCameraFromStartTest.forgetEarlierSocketCamera();
        MainActivity main = screen.setup().get();
        // Opening the recorder first gives the firmware row the camera's product and version to
        // query with.
        openRecorder(main);
        main.findViewById(R.id.rl_fw_update).performClick();
        View updateNow = main.findViewById(R.id.tv_update_now);
        // Update now becomes visible only once the query has found a newer release.
        NvtLivePlayFragmentTest.await(() -> updateNow.getVisibility() == View.VISIBLE);
        return main;
    }

    /** The car tab's recorder entry, which keeps the camera's product and version, opens the camera's page. */
    private static void openRecorder(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.btn_main_intelligent).performClick();
        GridView entries = main.findViewById(R.id.gv_intelligent_car_device);
        NvtLivePlayFragmentTest.await(() -> entries.getAdapter().getCount() > 0);
        Thread.sleep(650);
        // Cleared so the await below sees only the activity that the entry tap starts.
        shadowOf(main).clearNextStartedActivities();
        entries.performItemClick(null, 0, 0);
        NvtLivePlayFragmentTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Returns to the mine tab, where the firmware row lives.
        main.findViewById(R.id.btn_main_my).performClick();
    }

    /** On the 4G camera's Wi-Fi, the firmware row finds its newer release, downloads it and uploads it; the camera then runs it. */
    @Test
    public void theFirmwareRowUpdatesThe4GCamera() throws Exception {
        StartApp.StandIns standIns = StartApp.up("CAR-4GDVR_0001", null);
        try {
            MainActivity main = offerTheFirmwareUpdate(Robolectric.buildActivity(MainActivity.class));
            View row = main.findViewById(R.id.rl_fw_update), updateNow = main.findViewById(R.id.tv_update_now);
            row.performClick();
            // The release bundled as a test resource is what the camera should end up with. Its
            // bytes set both the expected download size and the expected uploaded content.
            byte[] release = FirmwareServer.class.getResourceAsStream("YZY_R612_NG1_C032_D402_101.bin").readAllBytes();
            // The download lands in the external cache under the release file name with a prefix
            // before it.
            File downloaded = new File(main.getExternalCacheDir(), "101-YZY_R612_NG1_C032_D402_101.bin");
            // The download counts as complete when the file's size matches the release's size.
            NvtLivePlayFragmentTest.await(() -> downloaded.length() == release.length);
            // With the file downloaded, this second tap uploads it, and update now hides once the
            // upload is done.
            row.performClick();
            NvtLivePlayFragmentTest.await(() -> updateNow.getVisibility() == View.GONE);
            // The camera holds exactly the bytes that were uploaded.
            assertArrayEquals(release, standIns.nvt.firmware);
            // the camera, entered again, reports the new version: no update is offered
            openRecorder(main);
            row.performClick();
            // A toast must exist, and its own message view must hold the already-latest text.
            NvtLivePlayFragmentTest.await(() -> ShadowToast.getLatestToast() != null && main.getString(R.string.text_already_latest).equals(
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString()));
        } finally {
            standIns.stop();
        }
    }

    /** Leaving the app before the camera answers the firmware row's query fails nothing. */
    @Test
    public void leavingBeforeTheCameraAnswersTheFirmwareRowFailsNothing() throws Exception {
        StartApp.StandIns standIns = StartApp.up("CAR-4GDVR_0001", null);
        // Uncaught exceptions from any thread are collected instead of ending the run. A crash in
        // a callback that arrives after the screen is gone therefore shows up in this list.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        // Holds the camera's answer until the screen is destroyed.
        CountDownLatch left = new CountDownLatch(1);
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
            MainActivity main = offerTheFirmwareUpdate(screen);
            View row = main.findViewById(R.id.rl_fw_update);
            row.performClick();
            File downloaded = new File(main.getExternalCacheDir(), "101-YZY_R612_NG1_C032_D402_101.bin");
            long release = FirmwareServer.class.getResourceAsStream("YZY_R612_NG1_C032_D402_101.bin").readAllBytes().length;
            NvtLivePlayFragmentTest.await(() -> downloaded.length() == release);
            // The camera's handler for command 3012 is wrapped so that its answer waits for the
            // latch to open.
            standIns.nvt.commands.put(3012, heldUntil(left, standIns.nvt.commands.get(3012)));
            row.performClick();
            // The screen goes through pause, stop and destroy while the camera still holds its
            // answer.
            screen.pause().stop().destroy();
            left.countDown();
            // Half a second gives the released answer time to reach the app's callbacks before the
            // failures are checked.
            Thread.sleep(500);
            // Comparing the list's text puts any collected exceptions into the failure message.
            assertEquals("[]", failures.toString());
        } finally {
            // Counting down again frees the held handler if the test failed before the release; a
            // count on an already open latch does nothing.
            left.countDown();
            // The previous handler is restored, so later tests keep the default behaviour.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            standIns.stop();
        }
    }

    /** Cancelling the firmware download while it runs closes its dialog and opens no other screen. */
    @Test
    public void cancellingTheFirmwareDownloadOpensNoOtherScreen() throws Exception {
        StartApp.StandIns standIns = StartApp.up("CAR-4GDVR_0001", null);
        // a release server that is slow to answer, so the download still runs when the user cancels
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity main = offerTheFirmwareUpdate(Robolectric.buildActivity(MainActivity.class));
            View row = main.findViewById(R.id.rl_fw_update), updateNow = main.findViewById(R.id.tv_update_now);
            // The address is saved after the update is offered, so the download that the next tap
            // starts reads this slow address.
            FirmwarePrefs.Companion.getInstance().saveDownloadUrl("http://127.0.0.1:" + slow.getLocalPort() + "/files/slow.bin");
            // Cleared so that any activity found afterwards can only have come from the download
            // or its cancel.
            shadowOf(main).clearNextStartedActivities();
            row.performClick();
            ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The progress dialog's positive button is the one that cancels the running download.
            download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(download.isShowing());
            // Neither the cancel nor a download ending started any screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            standIns.stop();
        }
    }
}
