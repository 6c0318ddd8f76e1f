package com.branefen.aicar.link.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.commonres.util.MmkvStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.firmware.FirmwareServer;

/** A 4G recorder's firmware update from its settings page, against the camera and the firmware server stand-ins. */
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
        // what the car tab's recorder entry keeps from the camera's 3012 (IntelligentCarFragment.connectWifiDvr)
        AiCarApplication.currentProduct = standIns.nvt.product;
        AiCarApplication.currentVersionCode = standIns.nvt.version;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrLivePfdActivity.class).putExtra("deviceTypeId", "WIFI_DVR_4G");
        DvrLivePfdActivity activity = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.gd_icon_nvt) != null);
        ((GridView) activity.findViewById(R.id.gd_icon_nvt)).performItemClick(null, 4, 4);
        await(() -> activity.findViewById(R.id.settings_layout_update) != null);
        activity.findViewById(R.id.settings_layout_update).performClick();
        // use mobile data for the check, then update to the version found
        Dialog useData = confirm(null);
        confirm(useData);
        await(() -> standIns.nvt.firmware != null);
        byte[] release = FirmwareServer.class.getResourceAsStream("NVT-DVR_101.bin").readAllBytes();
        assertArrayEquals(release, standIns.nvt.firmware);
        await(() -> activity.findViewById(R.id.check6).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_restart_complete), ((android.widget.TextView) activity.findViewById(R.id.text6)).getText().toString());
    }
}
