/*
 * Drives the main page's car tab with a paused main looper. open marks the terms as agreed and
 * builds MainActivity, then drains the screens started at launch, taps a grid cell and returns the
 * class name of the next screen started. The camera test wraps every command answer to record what
 * is asked, and the key test logs in and binds a key first. Both tests stop what StartApp.up
 * started in finally, even when an assertion fails.
 */
package com.branefen.aicar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.aicar.ui.activity.live.DvrLiveNvtActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.socket.SocketCameraFromStartTest;
import com.branefen.backend.Session;
import com.branefen.commonres.util.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The car tab's entries from the start: the Novatek camera on its Wi-Fi, and a bound key once storage is allowed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AiCarApplicationTest {

    /**
     * With the looper paused, posted work runs only when idled; the 10 ms sleep after each round
     * gives background threads time to post before the next round.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a cell of an agreed user's car tab, confirming the prompt it shows if asked, and gives the screen started. */
    private static String open(int cell, boolean confirm) throws InterruptedException {
        MmkvStore.putBoolean("IS_AGREE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About half a second of rounds lets the launch finish its startup work before the screens
        // it started are drained.
        idle(50);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, cell, cell);
        // Runs the click's work so that any prompt exists before it is looked up.
        idle(5);
        if (confirm) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        Intent next = null;
        // Polls for up to 500 rounds of about 10 ms each; if no screen starts in that time, open
        // returns null.
        for (int i = 0; i < 500 && (next = shadowOf(main).getNextStartedActivity()) == null; i++) idle(1);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void onANovatekCamerasWifiTheRecorderEntryOpensItsLivePageWhichStartsItRecording() throws Exception {
        StartApp.StandIns standIns = StartApp.up("WIFI_DVR_0001", "nvt");
        // A copy-on-write list, so the test can read it while handlers add entries.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every command handler is replaced by one that records 'number=argument' and then returns
        // the handler's own answer unchanged.
        standIns.nvt.commands.replaceAll((cmd, command) -> (c, n, arg) -> {
            asked.add(n + "=" + arg);
            return command.answer(c, n, arg);
        });
        try {
            // Forgets any socket camera kept from an earlier test, so this one starts without it.
            SocketCameraFromStartTest.forgetEarlierSocketCamera();
            assertEquals(DvrLiveNvtActivity.class.getName(), open(0, false));
            // open only reports the started Intent and Robolectric does not launch it, so the live
            // page is built here.
            Robolectric.buildActivity(DvrLiveNvtActivity.class).setup();
            // Waits up to 300 rounds for command 2001 with argument 1 to be asked.
            for (int i = 0; i < 300 && !asked.contains("2001=1"); i++) idle(1);
            // The recorded list is the failure message, so a failure shows what was asked instead.
            assertTrue(asked.toString(), asked.contains("2001=1"));
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void theEntryOfABoundKeyOpensTheKeyScreenOnceStorageIsAllowed() throws Exception {
        StartApp.StandIns standIns = StartApp.up("", "backend");
        try {
            Session.login(standIns.backend, "13800000077");
            // Binding must answer 'bound' before the tab is opened.
            assertEquals("bound", Session.bind("CK0000000000031"));
            // Cell 1 shows a prompt that must be confirmed before the key screen starts.
            assertEquals(CarKeyActivity.class.getName(), open(1, true));
        } finally {
            standIns.stop();
        }
    }
}
