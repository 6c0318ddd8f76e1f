/*
 * Drives MainActivity's intelligent page against a local BackendServer while the main looper is
 * paused, so each test moves the app forward by idling the looper itself. Tests log in through
 * Session, bind a recorder with bindDvr, tap grid items and dialog buttons, and then read views,
 * fragments and started intents. The car tab's grid is read through names. The server tab is
 * reached by setting the ViewPager to page 1 and tapping items in its service grid.
 */
package com.branefen.aicar.ui.fragment.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.traffic.TrafficHomeOrCompanyActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.device.DeviceItemInfo;
import com.branefen.aicar.ui.fragment.mine.MessageCenterActivity;
import com.branefen.aicar.ui.fragment.server.ServerGuideFragment;
import com.branefen.aicar.ui.fragment.server.TendFragment;
import com.branefen.aicar.ui.fragment.server.TendMediaFilesFragment;
import com.branefen.aicar.ui.fragment.server.TrafficFragment;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.login.LoginManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The intelligent page of the main screen: the car tab's devices and the server tab's services. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntelligentPagesTest {

    /**
     * MOBILE is the account each logged-in test signs in with and the one the care event is posted
     * to. DVR is the device that bindDvr binds to it.
     */
    private static final String MOBILE = "13800000041", DVR = "868000000000011";
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        StartApp.host();
        // what the splash does for a user who has agreed, before the main page opens
        AiCarApplication.getInstance().initSDK();
    }

    @After
    public void stop() {
        // The care test expects the main page to open signed out, so each test logs out before the
        // server is shut down.
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * Each round runs the main-looper tasks already due, then sleeps 10 ms so replies coming in on
     * other threads can post work for the next round. idle(50) waits real time but never moves the
     * paused looper's clock, which is why idleFor is used where delayed work must run.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds DVR to the signed-in account, then reloads the account's bind list and blocks until
     * its callback answers. A failure shows as "failure:code" in the assertion message. Both
     * callers log in first.
     */
    private static void bindDvr() throws InterruptedException {
        assertEquals("bound", Session.bind(DVR));
        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
            @Override public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> list) { Session.result.set("ok"); }
            @Override public void onDeviceBindInfoFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        assertEquals("ok", Session.await());
    }

    /**
     * Joins the adapter's item names in adapter order, separated by single spaces. An empty
     * adapter gives "", and an item that is not a DeviceItemInfo throws ClassCastException.
     */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.append(((DeviceItemInfo) grid.getAdapter().getItem(i)).getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void carTabListsTheRecorderAndTheKeyUntilADeviceIsBoundWhichALongPressUnbinds() throws Exception {
        Session.login(backend, MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        GridView grid = main.findViewById(R.id.gv_intelligent_car_device);
        assertEquals("WIFI_DVR_ALL 12503", names(grid));
        // no recorder's Wi-Fi: the hint offers the system's Wi-Fi settings
        grid.performItemClick(null, 0, 0);
        // On the no-Wi-Fi hint, it is the cancel button that starts the system screen checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        bindDvr();
        idle(20);
        assertEquals("WIFI_DVR_ALL 6", names(grid));
        // Calls the long-click listener directly for position 1, the bound device's entry, and
        // then confirms the dialog it shows.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // The unbind answers asynchronously, so the grid is polled up to 100 times, five idle
        // rounds each (at least five seconds), until " 6" is gone. If it never goes, the next
        // assertion fails.
        for (int i = 0; i < 100 && names(grid).contains(" 6"); i++) idle(5);
        assertEquals("WIFI_DVR_ALL 12503", names(grid));
    }

    @Test
    public void careOpensItsGuideUntilALocationDeviceIsBoundThenTheEventsAndTheirFiles() throws Exception {
        // No one is logged in yet, so tapping Care (service 0) must show a dialog and add no
        // guide.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        ((ViewPager) main.findViewById(R.id.intelligent_viewpager)).setCurrentItem(1);
        idle(5);
        GridView services = main.findViewById(R.id.gv_intelligent_server);
        services.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, main.findFragment(ServerGuideFragment.class));

        Session.login(backend, MOBILE);
        // Logged in but with nothing bound, the same tap opens the guide instead.
        services.performItemClick(null, 0, 0);
        idle(20);
        View guide = main.findFragment(ServerGuideFragment.class).getView();
        assertEquals("Care", ((TextView) guide.findViewById(R.id.tv_common_title_name)).getText().toString());
        guide.findViewById(R.id.iv_common_back).performClick();
        idle(20);

        bindDvr();
        backend.postTendEvent(MOBILE, "Collision while parked", 3, 1, "http://127.0.0.1/front.jpg", 2, "http://127.0.0.1/front.mp4");
        services.performItemClick(null, 0, 0);
        // Polls up to 300 rounds because TendFragment is not added at once after the tap.
        for (int i = 0; i < 300 && main.findFragment(TendFragment.class) == null; i++) idle(1);
        // idleFor moves the paused clock 1.6 s forward so work posted with a delay runs. Plain
        // idle only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        idle(50);
        RecyclerView events = main.findFragment(TendFragment.class).getView().findViewById(R.id.rcy_tend_view);
        View event = events.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Collision while parked", ((TextView) event.findViewById(R.id.tv_tend_content)).getText().toString());
        event.performClick();
        idle(50);
        TendMediaFilesFragment files = main.findFragment(TendMediaFilesFragment.class);
        assertNotNull(files);
        assertEquals(2, ((RecyclerView) files.getView().findViewById(R.id.rcy_files_view)).getAdapter().getItemCount());
    }

    @Test
    public void trafficFromTheServicesListsTheCommuteRoutesOnceHomeAndCompanyAreSetBySearch() throws Exception {
        Session.login(backend, MOBILE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(50);
        ((ViewPager) main.findViewById(R.id.intelligent_viewpager)).setCurrentItem(1);
        idle(5);
        ((GridView) main.findViewById(R.id.gv_intelligent_server)).performItemClick(null, 4, 4);
        idle(20);
        View traffic = main.findFragment(TrafficFragment.class).getView();
        // the search looks in the phone's city (the start's phone is in Beijing)
        for (Object[] place : new Object[][]{{R.id.rl_home_address, "北京南站"}, {R.id.rl_company_address, "中关村"}}) {
            traffic.findViewById((Integer) place[0]).performClick();
            TrafficHomeOrCompanyActivity search = Robolectric.buildActivity(TrafficHomeOrCompanyActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) search.findViewById(R.id.et_search_address)).setText((String) place[1]);
            idle(5);
            ((ListView) search.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
            assertTrue(search.isFinishing());
            idle(50);
        }
        // The search activities were built apart from main, so main was never paused. Pausing and
        // resuming it runs the callbacks a return from search would run, before the list is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        idle(50);
        assertEquals(View.GONE, traffic.findViewById(R.id.layout_traffic_default_page).getVisibility());
        assertEquals(View.VISIBLE, traffic.findViewById(R.id.layout_traffic_list_page).getVisibility());
        assertEquals("北京南站", ((TextView) traffic.findViewById(R.id.tv_traffic_home)).getText().toString());
        assertEquals("中关村", ((TextView) traffic.findViewById(R.id.tv_traffic_company)).getText().toString());
        assertEquals(2, ((SwipeRecyclerView) traffic.findViewById(R.id.lv_traffic_subscribers)).getOriginAdapter().getItemCount());
    }

    /** On the server tab the message box opens the message center at the system messages. */
    @Test
    public void theServerTabsMessageBoxOpensTheSystemMessages() throws Exception {
        Session.login(backend, MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        ((ViewPager) main.findViewById(R.id.intelligent_viewpager)).setCurrentItem(1);
        idle(5);
        main.findViewById(R.id.iv_main_msg_box).performClick();
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), center.getComponent().getClassName());
        // The extra is read with getStringExtra because it is checked as the String "2". An int
        // extra under the same key would read as null.
        assertEquals("2", center.getStringExtra("isOpenMsg"));
    }
}
