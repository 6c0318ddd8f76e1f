/*
 * Checks that a MainActivity which is already open, with the agreement flag stored as true,
 * handles a new intent carrying intention open_scene and scene spring by starting
 * MarketingPushActivity with a url ending in /scene?scene=spring. The BackendServer runs for the
 * whole test and is stopped in the finally block, even when an assertion fails.
 */
package com.branefen.aicar.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.branefen.aicar.StartApp;
import com.branefen.aicar.glpush.MarketingPushActivity;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main page, open already, when a marketing push is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aMarketingPushTappedWhileTheMainPageIsOpenOpensItsPage() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            StartApp.host();
            // Stores the agreement flag that SplashActivity sets once the user agrees, before the
            // main page is built.
            MmkvStore.putBoolean("IS_AGREE", true);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Drops the activities started during launch and the second of idling, so
            // getNextStartedActivity below can only return one started by the new intent.
            shadowOf(app).clearNextStartedActivities();

            main.newIntent(new Intent(app, MainActivity.class).putExtra("intention", "open_scene").putExtra("scene", "spring"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(MarketingPushActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("/scene?scene=spring"));
        } finally {
            backend.stop();
        }
    }
}
