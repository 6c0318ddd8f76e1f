/*
 * Drives LoginManager through a local BackendServer: requesting and committing a login code,
 * renewing the session by autoLogin, closing the account, and the request parameters RxHttpManager
 * builds. Callbacks write "ok", "ok:<id>" or "failure:<code>" into one reference that await
 * drains, and a registered observer counts session errors reported through
 * HttpSessionErrorHandler. NoMmkv is also applied by the other account tests.
 */
package com.branefen.libaccount.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.Methods;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.inface.account.AccountInfoCallBack;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.OFFAccountCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class LoginManagerTest {

    /** MMKV's native store does not load on the JVM: without it MmkvStore keeps nothing. */
    @Implements(MMKV.class)
    public static class NoMmkv {
        @Implementation
        protected static MMKV defaultMMKV() {
            return null;
        }
    }

    private static final String MOBILE = "13800000000";
    private BackendServer backend;
    private final LoginManager login = LoginManager.getInstance();
    /** "ok" or "failure:code", set by the callbacks */
    private final AtomicReference<String> result = new AtomicReference<>();
    /**
     * Raised by the observer for each session error the handler reports; registered in start and
     * removed in stop.
     */
    private int sessionErrors;
    private final HttpSessionErrorHandler.ISessionErrorObserver observer = () -> sessionErrors++;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        HttpSessionErrorHandler.getInstance().registerListener(observer);
    }

    @After
    public void stop() {
        HttpSessionErrorHandler.getInstance().unregisterListener(observer);
        // The observer is removed and the login cleared before the backend stops, so neither
        // counts nor session carry into the next test.
        login.clearLoginStatus();
        backend.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times while no result is set, then returns
     * the result and resets it to null, so each call consumes one callback and a timeout returns
     * null.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.getAndSet(null);
    }

    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess() {
            result.set("ok");
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            result.set("failure:" + code);
        }
    };

    private final AccountInfoCallBack infoCallBack = new AccountInfoCallBack() {
        @Override
        public void onAccountInfoSuccess(String portrait, String nickName, String userId, int sex, String cityName, int cityId, int provinceId) {
            result.set("ok:" + userId);
        }

        @Override
        public void onAccountInfoFailure(int code, String msg) {
            result.set("failure:" + code);
        }
    };

    /**
     * Two-step login: await must see "ok" for the code request before the commit uses the code the
     * backend sent to MOBILE.
     */
    private void loginByCode() throws InterruptedException {
        login.requestLoginCode(1, MOBILE, "", "", new RequestLoginCodeCallBack() {
            @Override
            public void onRequestLoginCodeSuccess() {
                result.set("ok");
            }

            @Override
            public void onRequestLoginCodeFailure(int code, String msg) {
                result.set("failure:" + code);
            }
        }, null);
        assertEquals("ok", await());
        login.commitLoginByCode(MOBILE, backend.sentCode(MOBILE), loginCallBack, null);
        assertEquals("ok", await());
    }

    @Test
    public void loginByCodeOpensTheSessionThatLaterRequestsCarry() throws Exception {
        // Parameter maps are built without any request, so they can be checked before logging in;
        // the code is passed through as given.
        Map<String, String> loginParams = RxHttpManager.commitLoginByCodeParams(MOBILE, "123456");
        assertEquals(Methods.COMMITLOGINCOD, loginParams.get("method"));
        assertEquals(MOBILE, loginParams.get("mobile"));
        assertEquals("123456", loginParams.get("code"));

        loginByCode();
        String session = login.getSessionId();
        assertFalse(session.isEmpty());
        Map<String, String> info = RxHttpManager.getAccountInfoParams();
        assertEquals(Methods.ACCOUNT_INFOS, info.get("method"));
        // Once logged in, each request's parameters carry the session id from the login.
        assertEquals(session, info.get("sessionId"));
        Map<String, String> list = RxHttpManager.getRoadSubscribeListParams(2, 10);
        assertEquals(Methods.ROAD_SUBSCRIBE, list.get("method"));
        // Numeric arguments go in as strings: page 2 becomes "2".
        assertEquals("2", list.get("page"));
        assertEquals(session, list.get("sessionId"));

        login.getAccountInfo(infoCallBack, null);
        // The info callback's user id must equal the account id saved at login, and no session
        // error may have been reported.
        assertEquals("ok:" + login.getLoginUserInfo().getAccountId(), await());
        assertEquals(0, sessionErrors);
    }

    @Test
    public void wrongCodeFailsAndAutoLoginRenewsTheSession() throws Exception {
        login.commitLoginByCode(MOBILE, "wrong", loginCallBack, null);
        // A wrong code fails with the backend's ERROR code.
        assertEquals("failure:" + BackendServer.ERROR, await());

        loginByCode();
        String first = login.getSessionId();
        // autoLogin uses the key stored with the user info from the code login and must issue a
        // session id different from the first.
        login.autoLogin(login.getLoginUserInfo().getKey(), MOBILE, loginCallBack, null);
        assertEquals("ok", await());
        assertNotNull(login.getSessionId());
        assertFalse(first.equals(login.getSessionId()));
    }

    @Test
    public void sessionErrorsReachTheHandlerAfterTheAccountIsClosed() throws Exception {
        loginByCode();
        login.offAccount(new OFFAccountCallBack() {
            @Override
            public void onOFFAccountSuccess() {
                result.set("ok");
            }

            @Override
            public void onOFFAccountFailure(int code, String msg) {
                result.set("failure:" + code);
            }
        }, null);
        assertEquals("ok", await());

        // After the account is closed, the old session is refused with SESSION_INVALID, and the
        // handler notifies the observer.
        login.getAccountInfo(infoCallBack, null);
        assertEquals("failure:" + BackendServer.SESSION_INVALID, await());
        assertTrue(sessionErrors > 0);
    }
}
