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
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.activity.main.SplashActivity;
import com.branefen.aicar.ui.activity.mstar.MStarLiveActivity;
import com.branefen.backend.Session;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libnet.connect.manager.ConnectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The launch of a user who agreed earlier, and the car tab's entries on each network the start can join. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AiCarApplicationTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main page of an agreed user, its started screens (the splash ad) set aside. */
    private static MainActivity main() throws InterruptedException {
        MmkvStore.putBoolean("IS_AGREE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Taps the car tab's cell and gives the screen that it starts. */
    private static String open(MainActivity main, int cell, boolean confirm) throws InterruptedException {
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, cell, cell);
        idle(5);
        if (confirm) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && (next = shadowOf(main).getNextStartedActivity()) == null; i++) idle(1);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aReturningUsersLaunchFindsTheSocketCameraWhoseRecorderEntryOpensItsLivePage() throws Exception {
        StartApp.StandIns standIns = StartApp.up("R9_CAM_0041", "backend,socket");
        try {
            MmkvStore.putBoolean("IS_SHOW_INTRODUCE", true);
            MmkvStore.putBoolean("IS_AGREE", true);
            // the process's next launch: the background set-up (device discovery among it) starts with it
            ((AiCarApplication) RuntimeEnvironment.getApplication()).onCreate();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
            for (int i = 0; i < 500 && !ConnectManager.isServerBusy(); i++) idle(1);
            assertTrue(ConnectManager.isServerBusy());
            assertEquals(DvrLivePfdActivity.class.getName(), open(main(), 0, false));
        } finally {
            standIns.stop();
            // the camera is forgotten once its announcements stop, as when the phone leaves its Wi-Fi
            for (int i = 0; i < 1500 && ConnectManager.isServerBusy(); i++) idle(1);
        }
    }

    @Test
    public void theRecorderEntryOpensTheScreensOfTheCameraWhoseWifiThePhoneIsOn() throws Exception {
        StartApp.StandIns novatek = StartApp.up("WIFI_DVR_0001", "nvt");
        List<String> asked = new CopyOnWriteArrayList<>();
        novatek.nvt.commands.replaceAll((cmd, command) -> (c, n, arg) -> {
            asked.add(n + "=" + arg);
            return command.answer(c, n, arg);
        });
        try {
            // a socket camera heard before (an earlier screen's) is forgotten once its announcements stop
            for (int i = 0; i < 1500 && ConnectManager.isServerBusy(); i++) idle(1);
            String screen = open(main(), 0, false);
            assertEquals(DvrLiveNvtActivity.class.getName(), screen);
            Robolectric.buildActivity(DvrLiveNvtActivity.class).setup();
            for (int i = 0; i < 300 && !asked.contains("2001=1"); i++) idle(1);
            assertTrue(asked.toString(), asked.contains("2001=1"));
        } finally {
            novatek.stop();
        }
        StartApp.StandIns mstar = StartApp.up("CAR_DVR_0001", "mstar");
        try {
            assertEquals(MStarLiveActivity.class.getName(), open(main(), 0, false));
        } finally {
            mstar.stop();
        }
    }

    @Test
    public void theKeyEntryOfABoundKeyOpensTheKeyScreenOnceStorageIsAllowed() throws Exception {
        StartApp.StandIns standIns = StartApp.up("", "backend");
        try {
            Session.login(standIns.backend, "13800000077");
            assertEquals("bound", Session.bind("CK0000000000031"));
            assertEquals(CarKeyActivity.class.getName(), open(main(), 1, true));
        } finally {
            standIns.stop();
        }
    }
}
