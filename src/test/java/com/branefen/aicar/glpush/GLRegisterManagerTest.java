/*
 * Runs push login and notification handling under Robolectric against a local push server and
 * backend, which are started before each test and stopped after it. Tests open the main page of an
 * agreed user and use await to wait for push login. They then push messages, tap the resulting
 * notifications and reopen the main page to collect the pages it starts. The three cases are a
 * code login followed by two tapped messages, an access server whose first answer fails, and two
 * close messages of which only the earlier is tapped.
 */
package com.branefen.aicar.glpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficPathDetailActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.manager.GLPushManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GLRegisterManagerTest {

    /**
     * The number used for the code login and the phone expected in the opened page's url.
     */
    private static final String MOBILE = "13800000000";
    private PushServer server;
    private BackendServer backend;

    @Before
    public void startServers() throws Exception {
        server = PushServer.start();
        backend = BackendServer.start();
    }

    @After
    public void stop() throws Exception {
        // Closes the push connections before the servers stop and clears the login, so the next
        // test starts logged out.
        GLPushManager.getInstance().closeAll();
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, about 15 seconds in all, idling the main looper each round so
        // callbacks posted from network threads can run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Asserting at the end turns a timeout into a test failure.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the pushed message's notification and taps it. */
    private static void tap(NotificationManager notifications, String title) throws Exception {
        // The shown title is the app name, a hyphen and the pushed title, so 'News' appears as the
        // app name followed by '-News'.
        String shown = RuntimeEnvironment.getApplication().getString(R.string.app_name) + "-" + title;
        // The one-slot array lets the lambda keep the notification it found, since a lambda cannot
        // assign a local variable.
        Notification[] posted = new Notification[1];
        await(() -> (posted[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> shown.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null);
        // Sending the content intent acts as the tap; idling then runs what that intent started.
        posted[0].contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main page of a user who agreed to the terms, as the app's start does. */
    private static ActivityController<MainActivity> openMainPage() {
        StartApp.host();
        MmkvStore.putBoolean("IS_AGREE", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // One second of looper time lets the delayed work queued during setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Opens the main page again and returns the pushed pages that it started, in the order started. */
    private static List<Intent> pushedPagesOpenedByTheMainPage(Application app) {
        // Clears what was started earlier, so only this setup's pages are collected.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> started = new ArrayList<>(); // the host hands the last started first
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An Intent without a component maps to an empty name and is dropped.
            String page = next.getComponent() == null ? "" : next.getComponent().getClassName();
            // Inserting at index 0 undoes the last-first order, giving start order; only the two
            // pushed page types are kept.
            if (page.equals(MarketingPushActivity.class.getName()) || page.equals(TrafficPathDetailActivity.class.getName())) started.add(0, next);
        }
        return started;
    }

    @Test
    public void aUserLoggedInByCodeIsNotifiedAndEachTappedNotificationOpensItsPageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the main page of a user who agreed asks for the permissions that the push login needs (the host allows
        // them) and then logs in to push, before anyone has logged in
        ActivityController<MainActivity> main = openMainPage();
        // Push login counts only when business login succeeded and a channel context exists.
        await(() -> NetStatu.busiStatus == NetStatu.LOGINED_BUSSERVER_SUCCESS
                && GLPushManager.getInstance().getmChannelHandlerContext() != null);

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // The theme is set on the unstarted activity so it is in place before setup inflates the
        // layout.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        LoginActivity login = controller.setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(MOBILE);
        login.findViewById(R.id.btn_verification_code).performClick();
        // The backend records the code it sent for the number, and the test types that code back.
        await(() -> backend.sentCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_login_key)).setText(backend.sentCode(MOBILE));
        login.findViewById(R.id.btn_login).performClick();
        // Waits until an account id exists and the push server sees that account online.
        await(() -> !AccountManager.getInstance().getAccountId().isEmpty()
                && server.online(AccountManager.getInstance().getAccountId()));

        // the user leaves the app; its messages come as notifications
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
        String account = AccountManager.getInstance().getAccountId();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Type 9 carries a url for the marketing page and type 14 carries an id for the traffic
        // path page, as the assertions below check.
        String news = server.push(account, "News", "A new page", "{\"type\":\"9\",\"value\":\"https://h5.example/news\"}");
        // The push server must confirm delivery before the notification is looked for.
        await(() -> server.received(news));
        tap(notifications, "News");
        server.push(account, "Road", "Jam ahead", "{\"type\":\"14\",\"value\":\"7\"}");
        tap(notifications, "Road");

        // the tapped messages wait for the main page, which opens each once
        List<Intent> started = pushedPagesOpenedByTheMainPage(app);
        // Two taps give exactly two pages, each opened once and in tap order.
        assertEquals(2, started.size());
        assertEquals(MarketingPushActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The url gains source and phone query parameters; startsWith allows anything after the
        // number.
        assertTrue(started.get(0).getStringExtra("url").startsWith("https://h5.example/news?source=android&phone=" + MOBILE));
        assertEquals(TrafficPathDetailActivity.class.getName(), started.get(1).getComponent().getClassName());
        // The value '7' arrives as the int extra 7.
        assertEquals(7, started.get(1).getIntExtra("id", 0));
        // Builds the marketing page from the collected Intent to check that it starts with it.
        Robolectric.buildActivity(MarketingPushActivity.class, started.get(0)).setup();
    }

    @Test
    public void pushLogsInWhenTheAccessServerFailedItsFirstAnswer() throws Exception {
        // the access server answers its first request with a failure (ret 1), and then with the push server
        AtomicBoolean failed = new AtomicBoolean();
        // Port 0 on loopback picks a free port.
        HttpServer access = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        access.createContext("/glsx/msg_plat/accesssvr/get_bussisvr_addr", exchange -> {
            byte[] body = (failed.getAndSet(true) ? "{\"ret\":0,\"exip\":\"127.0.0.1\",\"port\":" + server.port() + "}"
                    : "{\"ret\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        access.start();
        // Points the push client at this access server through a system property, set before the
        // main page opens.
        System.setProperty("push.access.url", "http://127.0.0.1:" + access.getAddress().getPort());
        openMainPage();
        await(() -> NetStatu.busiStatus == NetStatu.LOGINED_BUSSERVER_SUCCESS);
        // A true flag shows that a request reached the access server; since the first answer
        // failed, the login must have used a later answer.
        assertTrue(failed.get());
        access.stop(0);
    }

    @Test
    public void theEarlierOfTwoMessagesInOneSecondOpensItsOwnPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Session.login(backend, MOBILE); // a user who logged in earlier, logged in to push as the main page opens
        String account = AccountManager.getInstance().getAccountId();
        ActivityController<MainActivity> main = openMainPage();
        // Logging in through Session before the main page opens lets push log in as the page
        // starts.
        await(() -> server.online(account));
        main.pause().stop().destroy();

        // two messages come within one second while the user is away; the earlier one's notification is tapped
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        server.push(account, "News", "A new page", "{\"type\":\"9\",\"value\":\"https://h5.example/news\"}");
        server.push(account, "Road", "Jam ahead", "{\"type\":\"14\",\"value\":\"7\"}");
        // Both notifications must be posted before one is tapped.
        await(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        tap(notifications, "News");

        List<Intent> started = pushedPagesOpenedByTheMainPage(app);
        // Only the tapped message opens a page; the untapped one starts nothing.
        assertEquals(1, started.size());
        assertEquals(MarketingPushActivity.class.getName(), started.get(0).getComponent().getClassName());
    }
}
