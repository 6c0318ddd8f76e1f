/*
 * Tests LoginActivity against a BackendServer started before each test, with the login screen set
 * up and its phone and code fields looked up, then clears the login and stops the server after
 * each test. Other tests reuse two helpers: the public await polls the main looper, and logIn
 * performs a code login through LoginManager. The tests cover the input checks, the texted-code
 * login and the WeChat flow. In the WeChat flow, openLoginFrom replaces the screen and fields that
 * later steps use.
 */
package com.branefen.aicar.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.wxapi.WXEntryActivity;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.login.LoginManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.wechat.WeChat;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A number of 11 digits starting with 1, the form the input checks accept.
     */
    private static final String MOBILE = "13800000000";
    private BackendServer backend;
    private LoginActivity activity;
    private EditText phone;
    private EditText code;

    @Before
    public void open() throws Exception {
        backend = BackendServer.start();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // The theme is set before setup so it applies when the activity is created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        phone = activity.findViewById(R.id.et_login_phone);
        code = activity.findViewById(R.id.et_login_key);
    }

    @After
    public void close() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms. The final assert makes a
     * timeout fail the calling test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs the mobile in through the backend stand-in, as the login screen does. */
    public static void logIn(BackendServer backend, String mobile) throws InterruptedException {
        // The one-element array lets the anonymous callback set a flag that the effectively final
        // local cannot hold directly.
        boolean[] done = new boolean[1];
        LoginCallBack loggedIn = new LoginCallBack() {
            @Override
            public void onLoginSuccess() {
                done[0] = true;
            }

            @Override
            public void onLoginFailure(int code, String msg) {
            }
        };
        // Requests a code and, on success, reads it from backend.sentCode and commits it. Both
        // failure callbacks do nothing, so a failure shows only as await timing out with done
        // still false.
        LoginManager.getInstance().requestLoginCode(1, mobile, "", "", new RequestLoginCodeCallBack() {
            @Override
            public void onRequestLoginCodeSuccess() {
                // The code is looked up only after the backend has reported that the request
                // succeeded.
                LoginManager.getInstance().commitLoginByCode(mobile, backend.sentCode(mobile), loggedIn, null);
            }

            @Override
            public void onRequestLoginCodeFailure(int code, String msg) {
            }
        }, null);
        await(() -> done[0]);
    }

    /** Login sends nothing (no loading shown) unless the number is 11 digits from 1 and the code has 4 characters. */
    @Test
    public void loginNeedsAPhoneNumberAndAFourCharacterCode() {
        View loading = activity.findViewById(R.id.layout_login_loading);
        View login = activity.findViewById(R.id.btn_login);
        // Refused in order: 10 digits, a number starting with 2, a letter in the number, a
        // 3-character code, and a code of four spaces.
        String[][] refused = {{"1380000000", "1234"}, {"23800000000", "1234"}, {"1380000000a", "1234"},
                {MOBILE, "123"}, {MOBILE, "    "}};
        for (String[] form : refused) {
            phone.setText(form[0]);
            code.setText(form[1]);
            login.performClick();
            // The message names the form that wrongly showed the loading view.
            assertEquals(form[0] + "/" + form[1], View.GONE, loading.getVisibility());
        }
        // Requesting a code for an invalid number leaves the button enabled, while a valid number
        // disables it, as the next test checks.
        phone.setText("2380000000");
        activity.findViewById(R.id.btn_verification_code).performClick();
        assertTrue(activity.findViewById(R.id.btn_verification_code).isEnabled());

        phone.setText(MOBILE);
        code.setText("1234");
        login.performClick();
        // The loading view becoming visible is the sign that the valid form was sent.
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void theCodeTextedToThePhoneLogsIn() throws Exception {
        phone.setText(MOBILE);
        activity.findViewById(R.id.btn_verification_code).performClick();
        // The button is disabled right after a valid request, before the backend has answered.
        assertFalse(activity.findViewById(R.id.btn_verification_code).isEnabled());
        await(() -> backend.sentCode(MOBILE) != null);

        code.setText(backend.sentCode(MOBILE));
        activity.findViewById(R.id.btn_login).performClick();
        // The screen finishing is the sign that the login succeeded.
        await(activity::isFinishing);
        assertEquals(MOBILE, LoginManager.getInstance().getLoginUserInfo().getMobile());
    }

    /** Taps the WeChat button and lets WeChat's answer reach the app's entry activity, as WeChat starts it. */
    private void signInWithWeChat() {
        activity.findViewById(R.id.login_btn_wechat).performClick();
        // The WeChat tap starts an intent for WXEntryActivity, and building that activity from it
        // delivers WeChat's answer to the app.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /** The mine tab's name, tapped while logged out, opens the login screen. */
    private void openLoginFrom(MainActivity main) {
        // Tapping the name while logged out starts the login screen, and the next started intent
        // is used to build it.
        main.findViewById(R.id.user_tv_name).performClick();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity());
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // Replaces the activity and both fields, so later steps in the test act on this new
        // screen.
        activity = controller.setup().get();
        phone = activity.findViewById(R.id.et_login_phone);
        code = activity.findViewById(R.id.et_login_key);
    }

    /**
     * Without WeChat the button only says so. With it, a first WeChat login from the mine tab binds the phone
     * typed with its texted code and ends on the main page, whose mine tab names the account by WeChat's
     * nickname; a later one logs straight in.
     */
    @Test
    public void aFirstWeChatLoginBindsAPhoneALaterOneLogsIn() throws Exception {
        // Before the WeChat server is started, the tap only shows a toast saying WeChat is not
        // installed.
        activity.findViewById(R.id.login_btn_wechat).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.public_login_wechat_not_install), toast.getText().toString());

        // The nickname given here is the one the mine tab and pref_nickname must show later, and
        // the server is stopped in finally.
        WeChat weChat = WeChat.start("Wei Xin");
        try {
            StartApp.host();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Switches to the mine tab and idles, so its name view is ready to be tapped.
            main.findViewById(R.id.btn_main_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            openLoginFrom(main);
            signInWithWeChat();
            View bindIcon = activity.findViewById(R.id.btn_login_weixin_icon);
            // The bind icon appearing means the first WeChat login asks for a phone before it
            // finishes.
            await(() -> bindIcon.getVisibility() == View.VISIBLE);
            phone.setText(MOBILE);
            activity.findViewById(R.id.btn_verification_code).performClick();
            await(() -> backend.sentCode(MOBILE) != null);
            code.setText(backend.sentCode(MOBILE));
            activity.findViewById(R.id.btn_login).performClick();
            TextView name = main.findViewById(R.id.user_tv_name);
            // Both conditions must hold together: the login screen is finishing and the main
            // page's name shows the nickname.
            await(() -> activity.isFinishing() && "Wei Xin".equals(name.getText().toString()));
            assertEquals(View.GONE, activity.findViewById(R.id.layout_login_loading).getVisibility());
            assertEquals(MOBILE, LoginManager.getInstance().getLoginUserInfo().getMobile());

            // After logging out, a second WeChat login skips the phone step and finishes directly,
            // storing the nickname under pref_nickname.
            LoginManager.getInstance().clearLoginStatus();
            openLoginFrom(main);
            signInWithWeChat();
            await(() -> activity.isFinishing() && "Wei Xin".equals(MmkvStore.getString("pref_nickname", "")));
            assertEquals(MOBILE, LoginManager.getInstance().getLoginUserInfo().getMobile());
        } finally {
            weChat.stop();
        }
    }
}
