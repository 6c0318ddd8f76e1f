package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.backend.BackendServer;
import com.branefen.libaccount.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFragmentTest {

    private static final String MOBILE = "13800000012";

    /** Logged out, the mine tab asks for a login; logged in, it names the account and opens its messages. */
    @Test
    public void theMineTabSendsAGuestToLoginAndAnAccountToItsMessages() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_main_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(main).clearNextStartedActivities();

            main.findViewById(R.id.rl_my_msg_center).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            main.findViewById(R.id.rl_my_order).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            LoginActivityTest.logIn(backend, MOBILE);
            TextView name = main.findViewById(R.id.user_tv_name);
            await(() -> MOBILE.equals(name.getText().toString()));
            main.findViewById(R.id.rl_my_msg_center).performClick();
            Intent messages = shadowOf(main).getNextStartedActivity();
            assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
            assertEquals("0", messages.getStringExtra("isOpenMsg"));
        } finally {
            LoginManager.getInstance().clearLoginStatus();
            backend.stop();
        }
    }
}
