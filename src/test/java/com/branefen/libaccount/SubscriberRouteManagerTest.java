/*
 * Tests SubscriberRouteManager and HomeCompanyManager after a code login against a local
 * BackendServer: setting home and company places gives two commute routes, which the route manager
 * loads and exposes. Results arrive on posted callbacks, so await drives the main looper until a
 * condition holds, and tests that need loads poll by reloading inside that condition.
 */
package com.branefen.libaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.LoginManagerTest;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class SubscriberRouteManagerTest {

    private static final String MOBILE = "13800000001";
    private BackendServer backend;
    private final SubscriberRouteManager routes = SubscriberRouteManager.getInstance();

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        // One reference carries both steps: "ok" after the code is sent, then "in" after login, so
        // the second wait checks for "in" and not just for non-null.
        AtomicReference<String> result = new AtomicReference<>();
        // The failure callbacks leave the reference unchanged, so a failing step surfaces as the
        // assertTrue in await once its time runs out.
        LoginManager.getInstance().requestLoginCode(1, MOBILE, "", "", new RequestLoginCodeCallBack() {
            @Override
            public void onRequestLoginCodeSuccess() {
                result.set("ok");
            }

            @Override
            public void onRequestLoginCodeFailure(int code, String msg) {
            }
        }, null);
        await(() -> result.get() != null);
        // sentCode reads back the code the backend issued for this number in the step before.
        LoginManager.getInstance().commitLoginByCode(MOBILE, backend.sentCode(MOBILE), new LoginCallBack() {
            @Override
            public void onLoginSuccess() {
                result.set("in");
            }

            @Override
            public void onLoginFailure(int code, String msg) {
            }
        }, null);
        await(() -> "in".equals(result.get()));
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, about five
     * seconds plus looper work; the final assertTrue fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a search result carrying only a name, a city and a longitude/latitude pair as
     * strings, which is all these tests set for a home or company.
     */
    private static CommonAddressResultEntity place(String name, String lon, String lat) {
        CommonAddressResultEntity place = new CommonAddressResultEntity();
        place.setHomeName(name);
        place.setHomeCity("深圳市");
        place.setHomeGpsLon(lon);
        place.setHomeGpsLat(lat);
        return place;
    }

    @Test
    public void commuteRoutesFollowHomeAndCompanyAndTheCompanyReportRunsDailyAt730() throws Exception {
        HomeCompanyManager.getInstance().searchResultHomeLocation(place("Home", "113.93", "22.53"), null);
        HomeCompanyManager.getInstance().searchResultCompanyLocation(place("Office", "114.05", "22.54"), null);
        // The load is repeated on each poll, and the wait ends once both routes are present.
        await(() -> {
            routes.loadTrafficSubscribersBg();
            return routes.getTrafficHome() != null && routes.getTrafficCompany() != null;
        });
        // The routes run in opposite directions: the home route goes from the office to home, the
        // company route from home to the office.
        assertEquals("Office", routes.getTrafficHome().getStartName());
        assertEquals("Home", routes.getTrafficHome().getEndName());
        assertEquals("Home", routes.getTrafficCompany().getStartName());
        assertEquals("Office", routes.getTrafficCompany().getEndName());
        assertFalse(routes.isGotoCompanyRouteOpen());

        AtomicReference<String> result = new AtomicReference<>();
        routes.switchTrafficRoadReport(true, new SubscriberRouteManager.GotoCompanySubscriberCallback() {
            @Override
            public void onSubscriberSuccess() {
                result.set("ok");
            }

            @Override
            public void onSubscriberFailure() {
                result.set("failure");
            }
        }, null);
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        // The switch is confirmed by the callback, but the open flag is only seen through further
        // loads, so the test reloads until it turns true.
        await(() -> {
            routes.loadTrafficSubscribersBg();
            return routes.isGotoCompanyRouteOpen();
        });
        TafficSubscriberListEntityItem company = routes.getTrafficCompany();
        // Once switched on, the company route reports on each day "1" to "7" at 07:30.
        assertEquals("1,2,3,4,5,6,7", company.getAlarmCycle());
        assertEquals(7, company.getAlarmTimeHour());
        assertEquals(30, company.getAlarmTimeMinute());
    }

    @Test
    public void onAPhoneThatWritesDecimalCommasTheCommuteRoutesKeepTheirPoints() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the route coordinates must still come
        // back with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            HomeCompanyManager.getInstance().searchResultHomeLocation(place("Flat", "113.93", "22.53"), null);
            HomeCompanyManager.getInstance().searchResultCompanyLocation(place("Works", "114.05", "22.54"), null);
            await(() -> {
                routes.loadTrafficSubscribersBg();
                // Matching the end name makes the wait hold out for the route built from these
                // places, not just for any company route.
                return routes.getTrafficCompany() != null && "Works".equals(routes.getTrafficCompany().getEndName());
            });
            TafficSubscriberListEntityItem company = routes.getTrafficCompany();
            // Coordinates come back with six decimals: 22.53 becomes "22.530000" and 114.05
            // becomes "114.050000"; the start latitude is the home's and the end longitude the
            // company's.
            assertEquals("22.530000", company.getStartGpsLat());
            assertEquals("114.050000", company.getEndGpsLon());
        } finally {
            // Restoring the default locale keeps the German one from reaching later tests in the
            // same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anAccountWithNoHomeStoredDoesNotKeepThePreviousAccountsHome() throws Exception {
        HomeCompanyManager homes = HomeCompanyManager.getInstance();
        homes.searchResultHomeLocation(place("Home", "113.93", "22.53"), null);
        Session.login(backend, "13800000002");
        AtomicReference<String> result = new AtomicReference<>();
        homes.refreshHomeLocation(new HomeCompanyManager.RefreshLocationCallback() {
            @Override
            public void onRefreshSuccess(CommonAddressResultEntity home) {
                result.set(home.getHomeName());
            }

            @Override
            public void onRefreshFailed() {
                result.set("none");
            }
        }, null);
        await(() -> result.get() != null);
        // The new account has no home, so refresh reports failure and the manager's cached home is
        // cleared rather than kept from the previous account.
        assertEquals("none", result.get());
        assertNull(homes.getHomeLocation());
    }
}
