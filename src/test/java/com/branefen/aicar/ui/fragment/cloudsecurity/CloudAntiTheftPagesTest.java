/*
 * Drives the anti-theft list and add pages inside a SupportActivity against a local backend. The
 * list page's button opens the add page, and the period row there opens a popup window holding a
 * period list and a day list. The add button keeps the add page open while no day is chosen. Once
 * days are chosen it saves the period and goes back to the list, which then shows one entry. page
 * finds a shown fragment's view, pick lays out a ListView and clicks one of its rows, and waitFor
 * polls until a condition holds.
 */
package com.branefen.aicar.ui.fragment.cloudsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.login.LoginManagerTest;

import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Adding an anti-theft period from the list page: a custom period without days is refused, one with days is saved and listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class CloudAntiTheftPagesTest {
    /**
     * A fresh backend is started per test and stopped in stop.
     */
    private BackendServer backend;
    private SupportActivity activity;

    @Before
    public void start() throws Exception {
        // The app context and name are given to CommonResConfig before any page is built.
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Runs at most 300 rounds, each idling the looper and then sleeping 10 ms, so the wait is
     * about 3 s. The final assert turns a timeout into a test failure.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns null for a page that is missing, hidden or being removed, so a test can tell when a
     * page has left.
     */
    private View page(Class<? extends SupportFragment> type) {
        SupportFragment page = activity.findFragment(type);
        return page == null || page.isHidden() || page.isRemoving() ? null : page.getView();
    }

    /**
     * measure and layout give the list a size before the click. The row view is built from the
     * adapter, and the click passes the position as both position and id.
     */
    private static void pick(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void customPeriodNeedsADayAndTheSavedOneIsListed() throws Exception {
        activity.loadRootFragment(android.R.id.content, CloudAntiTheftFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        page(CloudAntiTheftFragment.class).findViewById(R.id.btn_look_video_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View add = page(CloudAntiTheftAddFragment.class);
        // The add page starts with the every-day period.
        assertEquals("Every day", ((TextView) add.findViewById(R.id.tv_cloud_anti_theft_period)).getText().toString());

        add.findViewById(R.id.rl_cloud_anti_theft_period).performClick();
        View popup = null;
        // The popup has its own window outside the activity's views, so every root view is
        // searched for the period list, and the last match is kept.
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(window);
            popup = root.findViewById(R.id.lv_anti_theft_period) != null ? root : popup;
        }
        // Picking row 3 leaves no day chosen yet, so the add button below is refused.
        pick(popup.findViewById(R.id.lv_anti_theft_period), 3);
        add.findViewById(R.id.btn_add_anti_theft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same add page is still shown after the refused add.
        assertEquals(add, page(CloudAntiTheftAddFragment.class));

        ListView days = popup.findViewById(R.id.lv_anti_theft_period_setting);
        pick(days, 0);
        pick(days, 2);
        // The period text starts with a space, which the saved entry's row below does not have.
        assertEquals(" Monday Wednesday", ((TextView) add.findViewById(R.id.tv_cloud_anti_theft_period)).getText().toString());
        add.findViewById(R.id.btn_add_anti_theft).performClick();
        // Waits until the add page is gone and the list page's adapter holds exactly one entry.
        waitFor(() -> page(CloudAntiTheftAddFragment.class) == null
                && ((ListView) page(CloudAntiTheftFragment.class).findViewById(R.id.lv_cloud_anti_theft)).getAdapter().getCount() == 1);
        ListView list = page(CloudAntiTheftFragment.class).findViewById(R.id.lv_cloud_anti_theft);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Monday Wednesday", ((TextView) row.findViewById(R.id.tv_cloud_security_days)).getText().toString());
        // With one entry listed, the empty-list prompt is hidden.
        assertEquals(View.GONE, page(CloudAntiTheftFragment.class).findViewById(R.id.layout_cloud_anti_theft_prompt).getVisibility());
    }
}
