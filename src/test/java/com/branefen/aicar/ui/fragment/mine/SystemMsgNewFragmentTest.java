package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.libaccount.login.LoginManager;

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
        backend.postMessage("13800000009", 10, "Alarm", "Not mine");

        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        SupportActivity host = controller.setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(R.id.fl_msg_box_content);
        host.setContentView(box);
        SystemMsgNewFragment page = new SystemMsgNewFragment();
        host.loadRootFragment(R.id.fl_msg_box_content, page);

        await(() -> page.getView() != null);
        ListView list = page.getView().findViewById(R.id.lv_msg_detail_list);
        await(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Video saved", ((TextView) newest.findViewById(R.id.detail)).getText().toString());
        assertEquals(10, ((TextView) newest.findViewById(R.id.time)).getText().length());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Door opened", ((TextView) older.findViewById(R.id.detail)).getText().toString());
        assertEquals(19, ((TextView) older.findViewById(R.id.time)).getText().length());
    }
}
