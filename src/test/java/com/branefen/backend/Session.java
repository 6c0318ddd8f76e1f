package com.branefen.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.login.LoginManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Signs a test in on the backend stand-in and binds devices, through the app's own managers. */
public final class Session {

    public static final AtomicReference<String> result = new AtomicReference<>();

    /** The callbacks' answer, or null when none came within 5 s; the main looper runs meanwhile. */
    public static String await() throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.getAndSet(null);
    }

    public static void login(BackendServer backend, String mobile) throws InterruptedException {
        result.set(null);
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

    /** "bound", or the check's answer, or null when the check only told the user (codes 1 to 4). */
    public static String bind(String serial) throws InterruptedException {
        BindDevicesManager.getInstance().bindCheckDevice(serial, "", (code, msg) -> result.set("check:" + code));
        String check = await();
        if (!"check:0".equals(check)) return check;
        BindDevicesManager.getInstance().bindActiveDevice(serial, "", "", "", new CarBindDeviceCallBack() {
            @Override public void onCarBindDeviceSuccess(CarBindDeviceEntity entity) { result.set("bound"); }
            @Override public void onCarBindDeviceFailure(int code, String msg) { result.set("failure:" + code); }
        });
        return await();
    }

    /** The binding id of a bound serial (its item's userId in the bound list, as the car tab reads it), or "". */
    public static String bindingId(String serial) throws InterruptedException {
        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
            @Override public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> list) {
                result.set(list == null ? "" : list.stream().filter(b -> serial.equals(b.getSn())).map(b -> "" + b.getUserId()).findFirst().orElse(""));
            }
            @Override public void onDeviceBindInfoFailure(int code, String msg) { result.set("failure:" + code); }
        });
        return await();
    }
}
