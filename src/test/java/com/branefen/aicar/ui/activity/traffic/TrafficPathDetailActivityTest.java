/*
 * Checks TrafficPathDetailActivity for route subscriptions, with MobclickAgent's page and event
 * calls replaced by the empty NoUmeng shadow. Before each test the common resources and the
 * application's SDKs are initialised. Pages are opened either with a subscription item under the
 * SubscriberItem extra or with only an id under the id extra. The tests cover a one-route
 * subscription, the tabs and delete before any route data is present, a subscription with
 * isCanDelete 1, and a confirmed delete with no server answering, which must end in the failure
 * toast.
 */
package com.branefen.aicar.ui.activity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficPathDetailActivityTest.NoUmeng.class, instrumentedPackages = "com.umeng.analytics")
public class TrafficPathDetailActivityTest {

    /** The served Umeng classes fail the JVM's bytecode verifier; page and event counts are not what is tested. */
    @Implements(MobclickAgent.class)
    public static class NoUmeng {
        /**
         * Each implementation is empty, so page and event calls do nothing during the tests.
         */
        @Implementation
        protected static void onPageStart(String page) {
        }

        @Implementation
        protected static void onPageEnd(String page) {
        }

        @Implementation
        protected static void onEvent(Context context, String event) {
        }
    }

    @Before
    public void initApp() {
        // The shared resources are set up with the application before initSDK is called on it.
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        ((AiCarApplication) RuntimeEnvironment.getApplication()).initSDK();
    }

    /** The user's route from near Tiananmen to Beijing West station. */
    private static TafficSubscriberListEntityItem tiananmenToBeijingWest() {
        TafficSubscriberListEntityItem item = new TafficSubscriberListEntityItem();
        item.setStartName("在天安门附近");
        item.setStartCity("北京市");
        item.setEndName("北京西站");
        item.setEndCity("北京市");
        return item;
    }

    /** Opens the detail page of a subscription, as the subscription list hands it on. */
    private static TrafficPathDetailActivity open(TafficSubscriberListEntityItem item) {
        return Robolectric.buildActivity(TrafficPathDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrafficPathDetailActivity.class).putExtra("SubscriberItem", item)).setup().get();
    }

    @Test
    public void aSubscriptionWithOneRouteShowsThatRouteAlone() {
        TrafficPathDetailActivity activity = open(tiananmenToBeijingWest());
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.layout_road_subscriber_detail_tabs);
        // A single tab means the page built one route for this item; its distance, 6.7 km, is read
        // from the custom view of tab 0.
        assertEquals(1, tabs.getTabCount());
        TextView distance = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_traffic_route_distance);
        assertEquals("6.7公里", distance.getText().toString());
    }

    @Test
    public void beforeItsRoutesArriveTheOtherTabsAndDeleteDoNothingAndTheHomeRouteIsNotOfferedForDeletion() {
        // opened by the subscription's id (as a push opens it): its detail and routes have not arrived
        TrafficPathDetailActivity byId = Robolectric.buildActivity(TrafficPathDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrafficPathDetailActivity.class).putExtra("id", 7)).setup().get();
        TabLayout tabs = byId.findViewById(R.id.layout_road_subscriber_detail_tabs);
        // Tabs 1 and 2 exist before any route arrives, and selecting them must not fail.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        byId.findViewById(R.id.btn_detail_delete).performClick();
        // No dialog means delete did nothing while the detail is absent.
        assertNull(ShadowDialog.getLatestDialog());

        // the commute route to home (kind 1), which the home and company addresses keep
        TafficSubscriberListEntityItem home = new TafficSubscriberListEntityItem();
        home.setStartName("北京西站");
        home.setStartCity("北京市");
        home.setEndName("天安门");
        home.setEndCity("北京市");
        // With isCanDelete set to 1, the delete click must open no confirmation dialog either.
        home.setIsCanDelete(1);
        TrafficPathDetailActivity detail = open(home);
        detail.findViewById(R.id.btn_detail_delete).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeleteThatCannotReachTheServerSaysItFailed() throws Exception {
        BackendServer.start().stop(); // the phone's server addresses lead nowhere
        TafficSubscriberListEntityItem item = tiananmenToBeijingWest();
        item.setId(7);
        TrafficPathDetailActivity activity = open(item);
        activity.findViewById(R.id.btn_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // The loop idles the looper and sleeps 10 ms per round, up to 300 rounds or about 3 s,
        // until any toast appears.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast uses a custom view, so its text is read from the android.R.id.message TextView
        // inside it; the expected text says the delete failed with a server error.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("路况订阅删除失败,原因:服务器异常", toast.getText().toString());
    }
}
