package com.branefen.aicar.glpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import com.branefen.aicar.R;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.manager.GLPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GLRegisterManagerTest {

    private PushServer server;

    @Before
    public void startServer() throws Exception {
        server = PushServer.start();
    }

    @After
    public void stop() throws Exception {
        GLPushManager.getInstance().closeAll();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anAgreedUserLogsInFetchesOfflineMessagesAndIsNotifiedOfPushedOnes() throws Exception {
        String offline = server.push("user-1", "Offline", "Kept while away", "{}");
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MmkvStore.putBoolean("IS_AGREE", true);
        GLRegisterManager.getInstance().Login(app, "user-1");

        await(() -> NetStatu.busiStatus == NetStatu.LOGINED_BUSSERVER_SUCCESS
                && GLPushManager.getInstance().getmChannelHandlerContext() != null);
        await(() -> server.received(offline));

        String pushed = server.push("user-1", "Pushed", "Sent while online", "{}");
        await(() -> server.received(pushed));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name) + "-Pushed", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
