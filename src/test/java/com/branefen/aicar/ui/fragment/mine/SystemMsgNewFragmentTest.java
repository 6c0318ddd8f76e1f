/*
 * Hosts the system message page in a bare SupportActivity, the way the message center does, and
 * checks what the page lists from a local backend after login. Only the account's own messages
 * appear, newest first, and a pull up at the end adds ten more at a time. settle alternates looper
 * idling with real sleeps, so both main-thread posts and network answers land. pullUp scrolls to
 * the last row and drags upwards. Each test's tear-down clears the login and stops the backend.
 */
package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.libaccount.login.LoginManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.yokeyword.fragmentation.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgNewFragmentTest {

    private static final String MOBILE = "13800000002";
    private BackendServer backend;

    @After
    public void logOut() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /** The account's messages, newest first; a cloud message (type 7) shows its day only. */
    @Test
    public void theAccountsMessagesAreListedNewestFirst() throws Exception {
        backend = BackendServer.start();
        LoginActivityTest.logIn(backend, MOBILE);
        backend.postMessage(MOBILE, 10, "Alarm", "Door opened");
        backend.postMessage(MOBILE, 7, "Cloud", "Video saved");
        // A message for another account, which must not appear.
        backend.postMessage("13800000009", 10, "Alarm", "Not mine");

        SystemMsgNewFragment page = open();
        ListView list = page.getView().findViewById(R.id.lv_msg_detail_list);
        // Two rows, because the message for the other mobile is left out.
        await(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Video saved", ((TextView) newest.findViewById(R.id.detail)).getText().toString());
        // The cloud message's time is ten characters long, a day alone, against nineteen for the
        // alarm's full date and time.
        assertEquals(10, ((TextView) newest.findViewById(R.id.time)).getText().length());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Door opened", ((TextView) older.findViewById(R.id.detail)).getText().toString());
        assertEquals(19, ((TextView) older.findViewById(R.id.time)).getText().length());
    }

    /** Pulled up past the last message, the list stays as it is: a pull at the end adds no page twice. */
    @Test
    public void aPullAtTheEndAddsNoPageTwice() throws Exception {
        backend = BackendServer.start();
        LoginActivityTest.logIn(backend, MOBILE);
        // Fifteen messages: a first page of ten, then five more on the next page.
        for (int i = 1; i <= 15; i++) {
            backend.postMessage(MOBILE, 10, "Alarm", "Door opened " + i);
        }
        SystemMsgNewFragment page = open();
        ListView list = page.getView().findViewById(R.id.lv_msg_detail_list);
        await(() -> list.getAdapter().getCount() == 10);
        // the page asks for its first page twice (when built and when shown): both answers are in before the pull
        settle();

        pullUp(page.getView(), list);
        // The first pull adds the five older messages.
        await(() -> list.getAdapter().getCount() == 15);
        // Half a second of looper time lets delayed main-thread work from the first pull run
        // before the next pulls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With all fifteen already shown, two more pulls at the end must add nothing.
        for (int pull = 0; pull < 2; pull++) {
            pullUp(page.getView(), list);
            settle();
        }
        assertEquals(15, list.getAdapter().getCount());
    }

    /** The message page, as the message center hosts it. */
    private static SystemMsgNewFragment open() throws InterruptedException {
        // The theme is set before setup, so the host inflates under an AppCompat theme.
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        SupportActivity host = controller.setup().get();
        FrameLayout box = new FrameLayout(host);
        // The container takes the id the page is loaded into.
        box.setId(R.id.fl_msg_box_content);
        host.setContentView(box);
        SystemMsgNewFragment page = new SystemMsgNewFragment();
        host.loadRootFragment(R.id.fl_msg_box_content, page);
        // Waits until the fragment's view exists, because loadRootFragment does not guarantee it
        // at once.
        await(() -> page.getView() != null);
        return page;
    }

        /**
         * Runs sixty rounds of 10 ms of looper time plus 10 ms of real sleep, about 600 ms of
         * each. Background answers get time to arrive, and their main-thread callbacks get time to
         * run.
         */
        private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void pullUp(View page, ListView list) {
        // Selecting the last row puts the list at its end, where a pull up asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = page.findViewById(R.id.refresh_view);
        // Down at y 400, moves to 380 and then 0, then up: a 400-pixel upward drag at x 50, each
        // event stamped with the current uptime.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            long now = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
        }
    }
}
