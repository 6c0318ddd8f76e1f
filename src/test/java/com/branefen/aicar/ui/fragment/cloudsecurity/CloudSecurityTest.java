/*
 * Calls AccountManager's cloud-security requests directly against a local backend. RemoteReplies
 * gives each request a callback and returns that callback's answer from await. A saved setting is
 * also rendered through CloudSecurityListAdapter to check its text and that its switch sends the
 * switch request. The steps run in the order save, list, switch, list, delete, list, each waiting
 * for its answer before the next.
 */
package com.branefen.aicar.ui.fragment.cloudsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.CloudSecurityListAdapter;
import com.branefen.aicar.model.MediaInfo;
import com.branefen.aicar.ui.fragment.itinerary.RemoteReplies;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityListItemEntity;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityDeleteCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySaveCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySwitchCallBack;
import com.branefen.libaccount.login.LoginManagerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Anti-theft settings saved, listed, switched and deleted as the cloud anti-theft pages do it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class CloudSecurityTest {
    /**
     * Every request in the test goes through this AccountManager singleton.
     */
    private final AccountManager account = AccountManager.getInstance();
    /**
     * One RemoteReplies serves every request. Each call to await returns the answer of the last
     * callback it made.
     */
    private final RemoteReplies replies = new RemoteReplies();
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Fetches the whole list and waits for it to arrive.
     */
    private ArrayList<CloudSecurityListItemEntity> list() throws InterruptedException {
        account.getCloudSecurityList(replies.callBack(CloudSecurityListCallBack.class), null);
        return replies.await();
    }

    @Test
    public void savedSettingIsListedSwitchedOffFromItsRowAndDeleted() throws Exception {
        // Saves 21:00 to 08:00 on days "1,3,7", and the answer is the group id of the new setting.
        account.saveCloudSecurity("21:00", "08:00", "1,3,7", "", replies.callBack(CloudSecuritySaveCallBack.class), null);
        String group = replies.await();
        CloudSecurityListItemEntity saved = list().get(0);
        assertEquals(group, saved.getGroup());
        // A newly saved setting is listed as enabled, "Y".
        assertEquals("Y", saved.getEnable());

        // Fills the row the way the list page maps it: name is the start time, path the end time,
        // url the day string and label the group. selected makes the switch start on.
        MediaInfo row = new MediaInfo();
        row.name = saved.getStartTime();
        row.path = saved.getEndTime();
        row.url = saved.getWeekDayStr();
        row.label = saved.getGroup();
        row.selected = true;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CloudSecurityListAdapter adapter = new CloudSecurityListAdapter(parent.getContext(), List.of(row));
        // Turning the row's switch sends the switch request for the row's group.
        adapter.setOnSwitchChangedListener((position, on) -> account.switchCloudSecurity(on, row.label,
                replies.callBack(CloudSecuritySwitchCallBack.class), null));
        View view = adapter.getView(0, null, parent);
        assertEquals("21:00 - 08:00", ((TextView) view.findViewById(R.id.tv_cloud_security_time)).getText().toString());
        // The day string "1,3,7" is shown as Monday Wednesday Sunday.
        assertEquals("Monday Wednesday Sunday", ((TextView) view.findViewById(R.id.tv_cloud_security_days)).getText().toString());
        ((CompoundButton) view.findViewById(R.id.sw_cloud_security)).setChecked(false);
        // Unchecking the switch fires the listener, and the backend answers "ok".
        assertEquals("ok", replies.await());
        // After switching off, the list shows the setting as "N".
        assertEquals("N", list().get(0).getEnable());

        // Deleting by the saved group id must leave the list empty.
        account.deleteCloudSecurity(group, replies.callBack(CloudSecurityDeleteCallBack.class), null);
        assertEquals("ok", replies.await());
        assertTrue(list().isEmpty());
    }
}
