/*
 * Two checks on MStarDeviceFileActivity. The first serves two photos and a video from an MStarDvr,
 * and expects the grid, on opening, to list just the photos, newest first. The second brings the
 * app up through StartApp.up with a device named CAR_DVR_0001 of kind mstar, and waits until
 * WifiDvrManager reports the camera connected. It then pauses and resumes the screen and
 * broadcasts that Wi-Fi is disabled, after which the screen must be finishing. Each activity is
 * given an AppCompat theme before setup.
 */
package com.branefen.aicar.ui.activity.mstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest;
import com.branefen.commonres.collection.FileItem;
import com.branefen.mstar.MStarCommandSetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.dvr.MStarDvr;

@RunWith(RobolectricTestRunner.class)
public class MStarDeviceFileActivityTest {

    @Test
    public void theCameraPhotosAreShownOnTheFirstTab() throws Exception {
        MStarDvr dvr = new MStarDvr();
        dvr.start();
        dvr.addFile("Photo", "/SD/Photo/F/P1.JPG", new byte[4], "2024-05-01 09:00:00");
        dvr.addFile("Photo", "/SD/Photo/F/P2.JPG", new byte[4], "2024-05-02 09:00:00");
        dvr.addFile("Normal", "/SD/Normal/F/V1.MP4", new byte[4], "2024-05-02 09:00:00");
        ActivityController<MStarDeviceFileActivity> screen = Robolectric.buildActivity(MStarDeviceFileActivity.class);
        // The manifest names no theme yet; the screen is an AppCompat one.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // setup runs create, start and resume; drain then lets the camera commands issued by the
        // screen finish, and idle runs what they posted to the main looper before the grid is
        // read.
        MStarDeviceFileActivity activity = screen.setup().get();
        MStarCommandSetsTest.drain();
        shadowOf(Looper.getMainLooper()).idle();
        dvr.stop();

        GridView grid = activity.findViewById(R.id.remote_file_gridview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Only FileItem entries are collected, so any other kind of adapter item is skipped.
            if (item instanceof FileItem) shown.add(((FileItem) item).name);
        }
        assertEquals(Arrays.asList("P2.JPG", "P1.JPG"), shown);
    }

    /** The page, paused and resumed (the user looked at another app), closes when the camera's Wi-Fi goes. */
    @Test
    public void thePageClosesWhenTheCamerasWifiGoesAfterAPause() throws Exception {
        StartApp.StandIns standIns = StartApp.up("CAR_DVR_0001", "mstar");
        // the background set-up that a user who agreed earlier gets with every launch
        AiCarApplication.getInstance().initOtherSDK();
        ActivityController<MStarDeviceFileActivity> screen = Robolectric.buildActivity(MStarDeviceFileActivity.class);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        screen.setup();
        NvtLivePlayFragmentTest.await(() -> WifiDvrManager.getInstance().isCarPosDvrConnected());
        // The pause and resume come after the camera is connected and before the broadcast,
        // because the case under test is a screen that has been paused once.
        screen.pause().resume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping standIns before the assertion keeps the services from running on when the check
        // fails.
        standIns.stop();
        assertTrue(screen.get().isFinishing());
    }
}
