/*
 * Exercises BindDevicesManager against a local BackendServer: each test logs in through Session,
 * binds device numbers, refreshes the bound list and checks how the manager sorts it by type.
 * Every callback writes into the one shared Session.result that Session.await is asserted on, so a
 * test issues one request and waits for it before starting the next.
 */
package com.branefen.libaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceUnbindCallBack;
import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.Robolectric;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.LoginManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Devices bound through the backend come back grouped by their type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class BindDevicesManagerTest {

    private static final String DVR = "868000000000011", AIBOX = "868000000000021", KEY = "CK0000000000031";
    private BackendServer backend;
    /**
     * Aliases Session.result rather than owning a reference, so the callbacks below write the
     * value that Session.await hands back.
     */
    private final AtomicReference<String> result = Session.result;
    /**
     * The list cached by one refresh is what isDvrBind, isAiboxBind and getBindDeviceList read
     * afterwards.
     */
    private final BindDevicesManager devices = BindDevicesManager.getInstance();

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        Utils.init(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        // Logging out before stopping the backend keeps a session from one test out of the next,
        // which logs in with its own number.
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * Fetches the bound devices through the background request, asserts the callback reported
     * success, and then returns the list the manager cached rather than the list passed to the
     * callback.
     */
    private List<AccountDeviceBindInfoItem> refresh() throws InterruptedException {
        devices.requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
            @Override public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> list) { result.set("ok"); }
            @Override public void onDeviceBindInfoFailure(int code, String msg) { result.set("failure:" + code); }
        });
        // A failure arrives here as "failure:<code>", so a failed assertion shows the backend's
        // error code.
        assertEquals("ok", Session.await());
        return devices.getBindDeviceList();
    }

    @Test
    public void boundDevicesAreGroupedByType() throws Exception {
        Session.login(backend, "13800000001");
        assertEquals("bound", Session.bind(DVR));
        assertEquals("bound", Session.bind(AIBOX));
        assertEquals("bound", Session.bind(KEY));

        // Three bindings give three entries; the type checks then show DVR counted as a DVR and
        // the AI box not counted as one.
        assertEquals(3, refresh().size());
        assertTrue(devices.isDvrBind(DVR));
        assertTrue(devices.isAiboxBind(AIBOX));
        assertFalse(devices.isDvrBind(AIBOX));
        // Live play is expected once a DVR is bound.
        assertTrue(devices.isDvrCanLivePlay());

        // Unbinding goes by type rather than by device number; the assertions after the refresh
        // expect type "6" to remove the DVR and leave the other two.
        devices.unbindDeviceByDeviceType("6", new DeviceUnbindCallBack() {
            @Override public void onDeviceUnbindSuccess(DeviceUnBindEntity entity) { result.set("ok"); }
            @Override public void onDeviceUnbindFailure(int code, String msg) { result.set("failure:" + code); }
        }, Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals("ok", Session.await());
        assertEquals(2, refresh().size());
        assertFalse(devices.isDvrBind(DVR));
    }

    @Test
    public void aDeviceBoundToAnotherAccountIsRefused() throws Exception {
        Session.login(backend, "13800000002");
        assertEquals("bound", Session.bind(DVR));
        Session.login(backend, "13800000003");
        // A device already bound to the first account is refused for the second: bind returns
        // null, and the second account's list stays empty.
        assertNull(Session.bind(DVR));
        assertEquals(0, refresh().size());
    }

    @Test
    public void aBackgroundRefreshFillsTheListOnTheMainThread() throws Exception {
        Session.login(backend, "13800000004");
        devices.requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
            @Override public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> list) {
                // Compares loopers to record whether the success callback ran on the main thread;
                // any other thread makes the await assertion fail with the text shown.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? "main" : "off the main thread");
            }
            @Override public void onDeviceBindInfoFailure(int code, String msg) { result.set("failure:" + code); }
        });
        assertEquals("main", Session.await());
    }
}
