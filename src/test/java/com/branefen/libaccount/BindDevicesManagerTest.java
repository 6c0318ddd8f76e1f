package com.branefen.libaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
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
    private final AtomicReference<String> result = new AtomicReference<>();
    private final BindDevicesManager devices = BindDevicesManager.getInstance();

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        Utils.init(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.getAndSet(null);
    }

    private void login(String mobile) throws InterruptedException {
        LoginManager.getInstance().requestLoginCode(1, mobile, "", "", new RequestLoginCodeCallBack() {
            @Override public void onRequestLoginCodeSuccess() { result.set("ok"); }
            @Override public void onRequestLoginCodeFailure(int code, String msg) { result.set("failure:" + code); }
        }, null);
        assertEquals("ok", await());
        LoginManager.getInstance().commitLoginByCode(mobile, backend.sentCode(mobile), new LoginCallBack() {
            @Override public void onLoginSuccess() { result.set("ok"); }
            @Override public void onLoginFailure(int code, String msg) { result.set("failure:" + code); }
        }, null);
        assertEquals("ok", await());
    }

    private String bind(String imei) throws InterruptedException {
        devices.bindCheckDevice(imei, "", (code, msg) -> result.set("check:" + code));
        String check = await();
        if (!"check:0".equals(check)) return check;
        devices.bindActiveDevice(imei, "", "", "", new CarBindDeviceCallBack() {
            @Override public void onCarBindDeviceSuccess(CarBindDeviceEntity entity) { result.set("bound"); }
            @Override public void onCarBindDeviceFailure(int code, String msg) { result.set("failure:" + code); }
        });
        return await();
    }

    private List<AccountDeviceBindInfoItem> refresh() throws InterruptedException {
        devices.requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
            @Override public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> list) { result.set("ok"); }
            @Override public void onDeviceBindInfoFailure(int code, String msg) { result.set("failure:" + code); }
        });
        assertEquals("ok", await());
        return devices.getBindDeviceList();
    }

    @Test
    public void boundDevicesAreGroupedByType() throws Exception {
        login("13800000001");
        assertEquals("bound", bind(DVR));
        assertEquals("bound", bind(AIBOX));
        assertEquals("bound", bind(KEY));

        assertEquals(3, refresh().size());
        assertTrue(devices.isDvrBind(DVR));
        assertTrue(devices.isAiboxBind(AIBOX));
        assertFalse(devices.isDvrBind(AIBOX));
        assertTrue(devices.isDvrCanLivePlay());

        devices.unbindDeviceByDeviceType("6", new DeviceUnbindCallBack() {
            @Override public void onDeviceUnbindSuccess(DeviceUnBindEntity entity) { result.set("ok"); }
            @Override public void onDeviceUnbindFailure(int code, String msg) { result.set("failure:" + code); }
        }, Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals("ok", await());
        assertEquals(2, refresh().size());
        assertFalse(devices.isDvrBind(DVR));
    }

    @Test
    public void aDeviceBoundToAnotherAccountIsRefused() throws Exception {
        login("13800000002");
        assertEquals("bound", bind(DVR));
        login("13800000003");
        assertNull(bind(DVR));
        assertEquals(0, refresh().size());
    }
}
