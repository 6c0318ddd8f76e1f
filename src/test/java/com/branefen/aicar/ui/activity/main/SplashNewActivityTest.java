/*
 * Checks the splash ad flow against a running BackendServer. The test waits until AdManager
 * reports the splash ad prepared, and then builds a second MainActivity, which must start
 * SplashNewActivity. While the ad shows, the content view holds two children. After three seconds
 * of looper time one child remains and the activity is finishing.
 */
package com.branefen.aicar.ui.activity.main;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.branefen.aicar.StartApp;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashNewActivityTest {

    /** Once the ads are fetched, the main page opens the splash ad over itself; it closes after its time. */
    @Test
    public void aFetchedSplashAdIsShownForItsTimeWhenTheMainPageOpens() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The first MainActivity only serves to bring the ad to the prepared state; the
            // MainActivity built after this point is the one expected to start SplashNewActivity.
            await(() -> AdManager.getInstance().isSplashPrepared());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SplashNewActivity.class.getName(), next.getComponent().getClassName());
            SplashNewActivity splash = Robolectric.buildActivity(SplashNewActivity.class, next).setup().get();
            ViewGroup content = splash.findViewById(android.R.id.content);
            assertEquals(2, content.getChildCount());
            assertFalse(splash.isFinishing());

            // Three seconds of paused-looper time pass the ad's display time, so the ad view is
            // removed and the activity finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, content.getChildCount());
            assertTrue(splash.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
