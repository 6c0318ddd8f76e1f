package com.branefen.aicar.link.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.socket.SocketCameraFromStartTest;
import com.branefen.commonres.util.MmkvStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.firmware.FirmwareServer;

/** A 4G recorder's firmware update from its settings page, reached from the car tab, against the camera and the firmware server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateFwFragmentTest {

    private StartApp.StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StartApp.up("CAR-4GDVR-0031", "backend,nvt,firmware");
        // a user who agreed on an earlier launch: the app's set-up runs with the process
        MmkvStore.putBoolean("IS_AGREE", true);
        AiCarApplication.getInstance().initSDK();
        AiCarApplication.getInstance().initOtherSDK();
        SocketCameraFromStartTest.forgetEarlierSocketCamera();
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Confirms the newest dialog once it is an alert other than the one given. */
    private static Dialog confirm(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theUpdateFindsTheNewerReleaseDownloadsItAndTheCameraUpgrades() throws Exception {
        // the car tab's recorder entry, which keeps the camera's product and version, opens its live page
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView entries = main.findViewById(R.id.gv_intelligent_car_device);
        await(() -> entries.getAdapter().getCount() > 0);
        Thread.sleep(650);
        shadowOf(main).clearNextStartedActivities();
        entries.performItemClick(null, 0, 0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        DvrLivePfdActivity activity = Robolectric.buildActivity(DvrLivePfdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> activity.findViewById(R.id.gd_icon_nvt) != null);
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 4, 4);
        await(() -> activity.findViewById(R.id.settings_layout_update) != null);
        // the settings name the Wi-Fi the camera serves, the one the phone joined
        await(() -> ((TextView) activity.findViewById(R.id.settings_wifi_config)).getText().toString().contains("CAR-4GDVR-0031"));
        activity.findViewById(R.id.settings_layout_update).performClick();
        // use mobile data for the check, then update to the version found
        Dialog useData = confirm(null);
        confirm(useData);
        await(() -> standIns.nvt.firmware != null);
        byte[] release = FirmwareServer.class.getResourceAsStream("YZY_R612_NG1_C032_D402_101.bin").readAllBytes();
        assertArrayEquals(release, standIns.nvt.firmware);
        // the camera's upgrade is seen through, then its restart
        await(() -> activity.findViewById(R.id.check5).getVisibility() == View.VISIBLE);
        await(() -> activity.findViewById(R.id.check6).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_restart_complete), ((TextView) activity.findViewById(R.id.text6)).getText().toString());
    }
}
