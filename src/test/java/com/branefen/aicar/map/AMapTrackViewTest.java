package com.branefen.aicar.map;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.branefen.aicar.StartApp;
import com.branefen.aicar.app.AiCarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The AMap track view, laid out on a screen and destroyed with it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AMapTrackViewTest {

    /** Destroyed with its screen before the phone's fix comes, the view no longer takes it. */
    @Test
    public void aDestroyedViewTakesNoMoreFixes() throws Exception {
        StartApp.host();
        AiCarApplication.getInstance().initSDK();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AMapTrackView view = new AMapTrackView(screen, null);
        screen.setContentView(view);
        view.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.hasMyLocation());
    }
}
