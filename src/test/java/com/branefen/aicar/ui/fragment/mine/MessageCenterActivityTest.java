/*
 * Drives the message center screen against a local backend after logging in. Messages posted to
 * the account fill the car messages list, and a capture inserted into the local database joins it
 * as the last row. One test follows the capture row into its own list. The other opens a kind's
 * detail page and pulls up at its end to load the next page. Each test clears the login and stops
 * the backend in finally, even when an assertion fails.
 */
package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.libaccount.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private static final String MOBILE = "13800000013";

    /**
     * The car messages tab lists the newest cloud and warning messages (no other type) with the last
     * capture after them; the capture row opens the list of captures.
     */
    @Test
    public void carMessagesListTheNewestCloudAndWarningMessagesThenTheCaptures() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            LoginActivityTest.logIn(backend, MOBILE);
            // The second argument is the message type: the car tab lists types 10 and 7, and type
            // 3 must be left out, as the count of three rows below shows.
            backend.postMessage(MOBILE, 10, "Alarm", "Door opened");
            backend.postMessage(MOBILE, 7, "Cloud", "Video saved");
            backend.postMessage(MOBILE, 3, "Other", "Not a car message");
            // The capture row comes from the local database rather than the backend, so it is
            // built and inserted here by hand.
            SysMsgBean capture = new SysMsgBean();
            capture.setMsgType(2);
            capture.setMsgContent("Front camera");
            capture.setMsgTime("2026-12-15 10:00:00");
            DaoDbManager.getInstance().init(RuntimeEnvironment.getApplication()); // as AppConfigService does at start
            DaoDbManager.getInstance().insertSysMsg(capture);

            // "0" is the value the mine tab's message row sends, as MyFragmentTest checks.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("isOpenMsg", "0");
            MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
            ListView list = center.findViewById(R.id.lv_message_list);
            // Three rows: the alarm, the cloud message and the capture, with the message of the
            // other type not counted.
            await(() -> list.getAdapter().getCount() == 3);
            TextView last = list.getAdapter().getView(2, null, list).findViewById(R.id.detail);
            assertEquals("Front camera", last.getText().toString());

            // Position 2 is the capture row; the row view is passed as null, so the click listener
            // must rely on the position alone.
            list.performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            ListView captures = center.findViewById(R.id.lv_sysmsg_detail_list);
            assertEquals(1, captures.getAdapter().getCount());
        } finally {
            LoginManager.getInstance().clearLoginStatus();
            backend.stop();
        }
    }

    /** A car message row opens that kind's messages, newest 10 first; a pull up at the end adds the 3 older ones. */
    @Test
    public void aKindsMessagesPageTenAtATimeFromTheLastShown() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            LoginActivityTest.logIn(backend, MOBILE);
            // Thirteen alarms: a first page of ten, and a pull at the end then adds the remaining
            // three.
            for (int i = 1; i <= 13; i++) {
                backend.postMessage(MOBILE, 10, "Alarm", "Door opened " + i);
            }
            // Initialised before the screen is built, as in the first test, although nothing is
            // inserted here.
            DaoDbManager.getInstance().init(RuntimeEnvironment.getApplication());
            Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("isOpenMsg", "0");
            MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
            ListView kinds = center.findViewById(R.id.lv_message_list);
            await(() -> kinds.getAdapter().getCount() > 0);
            kinds.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The detail page is looked up by its class name, which serves as its fragment tag.
            View page = center.getSupportFragmentManager().findFragmentByTag(MyMsgTypeDetailFragment.class.getName()).getView();
            ListView list = page.findViewById(R.id.lv_msg_detail_list);
            await(() -> list.getAdapter().getCount() == 10);

            // Selecting the tenth row puts the list at its end, where a pull up asks for more.
            list.setSelection(9);
            shadowOf(Looper.getMainLooper()).idle();
            View pull = page.findViewById(R.id.refresh_view);
            // Each pair is an action and a y position at x 50: down at 400, moves to 380 and then
            // 0, then up. Together they form a 400-pixel upward drag.
            for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
                long now = SystemClock.uptimeMillis();
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
            }
            // Ten plus three; row 12 holding "Door opened 1", the first one posted, shows the
            // pages run newest first.
            await(() -> list.getAdapter().getCount() == 13);
            TextView oldest = list.getAdapter().getView(12, null, list).findViewById(R.id.detail);
            assertEquals("Door opened 1", oldest.getText().toString());
        } finally {
            LoginManager.getInstance().clearLoginStatus();
            backend.stop();
        }
    }
}
