/*
 * Drives the traffic page end to end under Robolectric's paused main looper, against a local
 * BackendServer that each test starts, logs into, and stops afterwards. Setup data is written
 * directly through TrafficRoadManager; its callbacks put an outcome string into Session.result,
 * which Session.await hands back. The UI is opened through MainActivity's services grid. Each
 * follow-on screen is built by hand from the intent its shadow records as started, and results are
 * passed back with receiveResult. One test checks that both ends of a new subscription are stored
 * as GCJ-02 points. The other checks that the detail page hands the map app BD-09 points, and that
 * deleting the route closes the page and empties the list.
 */
package com.branefen.aicar.ui.activity.traffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.server.TrafficFragment;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.TrafficRoadManager;
import com.branefen.libaccount.http.entity.traffic.CommonAddressAddEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberAddResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.branefen.libaccount.http.inface.trafficroad.TrafficCommonAddressAddCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberAddCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberListCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Route subscriptions from the traffic page of the services tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrafficSubscriptionsTest {

    /**
     * One server per test: start() starts it and stop() stops it.
     */
    private BackendServer backend;
    /**
     * Set by openTraffic; the tests read the screens it starts from its shadow.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        StartApp.host();
        AiCarApplication.getInstance().initSDK();
        // The server has to be running before this login, and the requests each test makes
        // afterwards rely on the login.
        Session.login(backend, "13800000291");
    }

    @After
    public void stop() {
        // Login state is cleared before the server stops, so the next test does not start logged
        // in.
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * With the looper paused, nothing posted to the main thread runs until idled. Each round idles
     * the main looper and then sleeps 10 ms, which gives background work time to post its results.
     * For example, idle(50) sleeps 50 times, about half a second.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    private View openTraffic() throws InterruptedException {
        // setup() runs create, start and resume, but the tasks the activity posts wait for the
        // idle that follows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        ((ViewPager) main.findViewById(R.id.intelligent_viewpager)).setCurrentItem(1);
        idle(5);
        ((GridView) main.findViewById(R.id.gv_intelligent_server)).performItemClick(null, 4, 4);
        idle(20);
        // idleFor moves the paused looper's clock two seconds ahead, so tasks posted with a delay
        // of up to that run. A plain idle() runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle(50);
        // The fragment is looked up only after all the idling, once the grid click at position 4
        // has brought it up.
        return main.findFragment(TrafficFragment.class).getView();
    }

    /** Taps an address field of the add page and picks the first place the search screen finds. */
    private static void pick(Activity add, int field, String keyword) throws InterruptedException {
        // The click starts the search screen for a result; the shadow records the request instead
        // of launching it.
        add.findViewById(field).performClick();
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        // The search screen is built from that same intent, so it gets whatever extras the add
        // page put in.
        TrafficAddPathSearchActivity search = Robolectric.buildActivity(TrafficAddPathSearchActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.et_search_address)).setText(keyword);
        // Lets the keyword search fill the result list before row 0 is clicked.
        idle(5);
        ((ListView) search.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
        // Handing back the recorded request makes the result reach the add page as the answer to
        // that request, with the code and data the search screen set when the row was picked.
        shadowOf(add).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Taps a page's navigate view with a map app (its package) installed, picks the app's row of the map chooser and returns the route that the app is started with. */
    public static Uri route(Activity page, View navigate, String mapPackage, int row) {
        PackageInfo app = new PackageInfo();
        app.packageName = mapPackage;
        // Installing a package of that name makes the package manager report the map app as
        // present, so the chooser offers it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // The click opens the chooser as a popup window, read back below as the latest one.
        navigate.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popwin_listview)).performItemClick(null, row, row);
        // The map app is not really launched; the data of its started intent is the route.
        return shadowOf(page).getNextStartedActivity().getData();
    }

    /** The latitude and longitude of an end ("origin", "destination") of a Baidu map route request. */
    private static double[] point(Uri route, String end) {
        // For a parameter of latlng:39.9,116.4, the text after latlng: is 39.9,116.4, and
        // splitting on the comma gives latitude 39.9, then longitude 116.4.
        String[] latLng = route.getQueryParameter(end).split("latlng:")[1].split(",");
        return new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
    }

    @Test
    public void aSubscriptionOffersThePhonesPositionAndStoresAStartFromTheHomeShortcutWhereHomeIs() throws Exception {
        // the user's home, 福田站, stored as the home screen sends it (AMap's GCJ-02 point)
        double[] home = TrafficRoadManager.bdToGaoDe(22.5405, 114.0625), end = TrafficRoadManager.bdToGaoDe(31.200, 121.327);
        // The longitude, home[1], goes before the latitude, home[0]; the assertion at the end
        // reads home[0] back as the start latitude.
        TrafficRoadManager.getInstance().requestCommonAddressAdd("福田站", "深圳市", "" + home[1], "" + home[0], 0, new TrafficCommonAddressAddCallBack() {
            @Override public void onCommonAddressAddSuccess(CommonAddressAddEntity entity) { Session.result.set("ok"); }
            @Override public void onCommonAddressAddFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        // The home has to be stored before the traffic page opens, so the test waits for the
        // callback's outcome first.
        assertEquals("ok", Session.await());
        View traffic = openTraffic();
        traffic.findViewById(R.id.ll_add_new_subscriber).performClick();
        // Built from the intent that the click on the traffic page recorded as started on main.
        TrafficAddSubscriberActivity add = Robolectric.buildActivity(TrafficAddSubscriberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the phone has a position (the start's): the start offers "我的位置"
        assertEquals("我的位置", ((TextView) add.findViewById(R.id.et_start_address)).getText().toString());
        // an end in another city than the phone's (Beijing)
        pick(add, R.id.et_end_address, "上海虹桥站");
        // the start from the search screen's 家 shortcut
        add.findViewById(R.id.et_start_address).performClick();
        // Same request and result flow as pick(), except the start comes from the home shortcut
        // rather than a search result row.
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        TrafficAddPathSearchActivity search = Robolectric.buildActivity(TrafficAddPathSearchActivity.class, request).setup().get();
        search.findViewById(R.id.tv_add_search_home).performClick();
        shadowOf(add).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        add.findViewById(R.id.btn_add_traffic).performClick();
        // Up to 100 rounds of idle(5), about five seconds of sleeping, for the add request to
        // finish and the page to close. The assert after the loop fails if it never did.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) idle(5);
        assertTrue(add.isFinishing());

        // both ends are stored where the places are, in AMap's GCJ-02 (the places' Baidu points converted)
        TrafficRoadManager.getInstance().trafficSubscribeList(1, 10, new TrafficSubscriberListCallBack() {
            @Override public void onTrafficSubscriberListSuccess(ArrayList<TafficSubscriberListEntityItem> list) {
                // The check takes the list's last element as the route just added.
                TafficSubscriberListEntityItem route = list.get(list.size() - 1);
                // Joined as start latitude, start longitude, end latitude, end longitude: the
                // order of the expected array below.
                Session.result.set(route.getStartGpsLat() + "," + route.getStartGpsLon() + "," + route.getEndGpsLat() + "," + route.getEndGpsLon());
            }
            @Override public void onTrafficSubscriberListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        String[] stored = Session.await().split(",");
        // The start must equal the stored home to within 1e-5 degrees, so the shortcut handed over
        // the home point unchanged.
        assertArrayEquals(new double[]{home[0], home[1], end[0], end[1]}, new double[]{Double.parseDouble(stored[0]),
                Double.parseDouble(stored[1]), Double.parseDouble(stored[2]), Double.parseDouble(stored[3])}, 1e-5);
    }

    @Test
    public void aRoutesDetailHandsTheMapAppItsEndsAndDeletingTheRouteClosesIt() throws Exception {
        // a subscription from Tiananmen to Beijing West, stored as the add page sends it (GCJ-02)
        double[] from = TrafficRoadManager.bdToGaoDe(39.915119, 116.403963), to = TrafficRoadManager.bdToGaoDe(39.901, 116.328);
        // Longitudes again go before latitudes: from[1] before from[0], and to[1] before to[0].
        TrafficRoadManager.getInstance().trafficSubscribeAdd("天安门", "北京西站", "北京市", "北京市", from[1], from[0], to[1], to[0],
                "", 0, 0, "", 0, new TrafficSubscriberAddCallBack() {
                    @Override public void onTrafficSubscriberAddSuccess(TafficSubscriberAddResultEntity entity) { Session.result.set("ok"); }
                    @Override public void onTrafficSubscriberAddFailure(int code, String msg) { Session.result.set("failure:" + code); }
                }, null);
        assertEquals("ok", Session.await());
        SwipeRecyclerView list = openTraffic().findViewById(R.id.lv_traffic_subscribers);
        // findViewById on the list returns the first matching view, the map cover of the only row.
        list.findViewById(R.id.iv_road_subscriber_map_cover).performClick();
        TrafficPathDetailActivity detail = Robolectric.buildActivity(TrafficPathDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(5);

        // Row 0 of the chooser, with the Baidu map package installed by route().
        Uri route = route(detail, detail.findViewById(R.id.btn_detail_navi), "com.baidu.BaiduMap", 0);
        // Baidu's own (BD-09) points of the two places
        assertArrayEquals(new double[]{39.915119, 116.403963}, point(route, "origin"), 1e-5);
        assertArrayEquals(new double[]{39.901, 116.328}, point(route, "destination"), 1e-5);

        detail.findViewById(R.id.btn_detail_delete).performClick();
        // The delete takes effect only through the confirm button of the dialog that the delete
        // click opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        for (int i = 0; i < 100 && !detail.isFinishing(); i++) idle(5);
        assertTrue(detail.isFinishing());
        // The traffic list under the detail page held the one route; after the delete it holds
        // none.
        assertEquals(0, list.getOriginAdapter().getItemCount());
    }
}
