/*
 * Logs a user in through BackendServer before each test with LoginActivityTest.logIn, then clears
 * the login and stops the server afterwards. The test recreates the account page and taps its city
 * row. It then runs the city page from the captured intent, picks the first city and feeds that
 * page's result back into the recreated instance.
 */
package com.branefen.aicar.ui.activity.account;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.libaccount.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The account page's city row picks a city on the city page and shows it once the backend took it. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountInfoActivityTest {

    private BackendServer backend;

    @Before
    public void logIn() throws Exception {
        backend = BackendServer.start();
        LoginActivityTest.logIn(backend, "13800000041");
    }

    @After
    public void logOut() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    @Test
    public void aCityPickedAfterTheAccountPageWasRecreatedIsShown() throws Exception {
        ActivityController<MyAccountInfoActivity> controller = Robolectric.buildActivity(MyAccountInfoActivity.class);
        // The theme is set on the activity before setup creates it, so its views are inflated with
        // that theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        // recreate yields a new instance, and every later step uses that one, so the city result
        // must reach the instance created after recreation.
        MyAccountInfoActivity activity = controller.recreate().get(); // e.g. the phone turned
        activity.findViewById(R.id.ll_person_city_name).performClick();
        // The captured request's intent both starts the city page and identifies the request when
        // the result is handed back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

        ActivityController<MineUserCityActivity> cityController = Robolectric.buildActivity(MineUserCityActivity.class, pick.intent);
        cityController.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MineUserCityActivity cityPage = cityController.setup().get();
        ListView cities = cityPage.findViewById(R.id.traffic_peccancy_city_ls);
        // await polls up to 500 rounds, idling the main looper and sleeping 10 ms each, until the
        // city list has entries.
        await(() -> cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        // The city page's result intent is delivered to the account page as a RESULT_OK answer to
        // the captured request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cityPage).getResultIntent());

        TextView shown = activity.findViewById(R.id.tv_person_city_name);
        // The first city picked must end up as this name in the account page's city row.
        await(() -> "北京市".equals(shown.getText().toString()));
    }
}
