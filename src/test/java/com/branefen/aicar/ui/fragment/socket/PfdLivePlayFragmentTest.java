/*
 * Drives the socket camera's live activity under Robolectric against a SocketDvr that is started
 * before each test and stopped after it. Setup starts the app, grants storage access and starts
 * device discovery and the Wi-Fi observer. It then builds the activity only once a server has been
 * found and the web socket is connected, so every test begins with a live connection. The tests
 * reach the live page's features by tapping positions in the remote icon grid, using the tap,
 * listed and await helpers shared from NvtLivePlayFragmentTest.
 */
package com.branefen.aicar.ui.fragment.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.await;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.listed;
import static com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragmentTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.branefen.libnet.protocol.client.WebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.dvr.SocketDvr;

/** The socket camera's live page and its file list against the camera's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PfdLivePlayFragmentTest {

    /**
     * A new camera is created and started in open and stopped in close, so no test sees another
     * test's camera.
     */
    private SocketDvr dvr;
    private DvrLivePfdActivity activity;

    @Before
    public void open() throws Exception {
        // The camera announces itself under the name SN42.
        dvr = new SocketDvr("SN42");
        dvr.start();
        StartApp.host();
        // Both storage permissions are granted before the activity exists, so no flow in these
        // tests has to ask for them first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What AppConfigService starts once the user has agreed.
        DeviceConnectionManager.getInstance().start();
        WifiStatusObserver.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        // Nothing below can connect until discovery has set a current server.
        await(() -> ConnectManager.getCurrentServer() != null);
        // A camera found again under the same name is not connected anew (an earlier test's camera was).
        if (!WebSocketClient.getInstance().isConnected()) DeviceCommander.getInstance().connect(ConnectManager.deviceName);
        // Whether the socket came up from the connect above or from an earlier test, every test
        // proceeds only once it is connected.
        await(() -> WebSocketClient.getInstance().isConnected());
        // The third test builds a second activity with this same intent and extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrLivePfdActivity.class).putExtra("deviceTypeId", "WIFI_DVR");
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup().get();
        // Advances the main looper's clock by one second so start-up work posted with a delay runs
        // before a test interacts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void close() throws Exception {
        // Only the camera is stopped; the socket client and commander singletons outlive the test,
        // which is why open checks isConnected first.
        dvr.stop();
    }

    @Test
    public void aPhotoTakenFromTheLivePageIsListedAmongTheCameraFiles() throws Exception {
        // Position 0 is tapped before position 2, with half a second between, and the list then
        // holds exactly the photo that tap produced.
        tap(activity.findViewById(R.id.gd_icon_remote), 0);
        Thread.sleep(500);
        tap(activity.findViewById(R.id.gd_icon_remote), 2);
        await(() -> !listed(activity).isEmpty());
        assertEquals(List.of("IMG0001.JPG"), listed(activity));

        TextView select = activity.findViewById(R.id.filelist_menu);
        // Clicking the menu text shows the selection menu and turns the text itself into Cancel.
        select.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filelist_layout_menu).getVisibility());
        assertEquals(activity.getString(R.string.cancel), select.getText().toString());
    }

    @Test
    public void theLivePageClosesWhenTheWifiIsLost() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered network callback is told the active network was lost, as a dropped
        // Wi-Fi would report it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        // The activity finishes from work posted to the main looper, so the looper is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheLivePageRightAfterOpeningItDoesNotCrashTheApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrLivePfdActivity.class).putExtra("deviceTypeId", "WIFI_DVR");
        // A second live activity is opened over the first and left at once, before its start-up
        // work has run; the test passes as long as nothing throws.
        ActivityController<DvrLivePfdActivity> again = Robolectric.buildActivity(DvrLivePfdActivity.class, intent).setup();
        again.get().onBackPressed();
        // The lifecycle is walked down by hand after back, then the looper runs whatever the
        // closed page left posted.
        again.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leavingTheVersionPageRightAfterTappingRebootDoesNotCrashTheApp() throws Exception {
        tap(activity.findViewById(R.id.gd_icon_remote), 4);
        await(() -> activity.findViewById(R.id.settings_layout_version) != null);
        activity.findViewById(R.id.settings_layout_version).performClick();
        await(() -> activity.findViewById(R.id.settings_version_reboot) != null);
        // Back is pressed right after the reboot tap, so anything the reboot answer touches
        // arrives after the page is gone.
        activity.findViewById(R.id.settings_version_reboot).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The video settings: Done without a choice sends no record time, and mute turned on just before back reaches the camera as on. */
    @Test
    public void theVideoSettingsSendTheCameraOnlyWhatTheUserChose() throws Exception {
        tap(activity.findViewById(R.id.gd_icon_remote), 4);
        await(() -> activity.findViewById(R.id.settings_layout_videoset) != null);
        activity.findViewById(R.id.settings_layout_videoset).performClick();
        await(() -> activity.findViewById(R.id.settings_layout_record_time) != null);
        activity.findViewById(R.id.settings_layout_record_time).performClick();
        // Done is clicked in the latest popup without picking a time, so the save time checked
        // below must still read 120.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwin_confirm).performClick();
        View mute = activity.findViewById(R.id.settings_switch_record_mute);
        // The switch is set pressed before the click, as a real touch would leave it.
        mute.setPressed(true);
        mute.performClick();
        activity.onBackPressed();
        // Mute is sent only as the page is left with back, so the test waits for the camera's
        // status to report it.
        await(() -> DeviceStatus.getInstance().isDvrMute());
        assertEquals(120, DeviceStatus.getInstance().getDvrSaveTime());
    }
}
