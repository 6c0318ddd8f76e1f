/*
 * Walks the app's screens by dispatching touch events through their decor views. After each screen
 * it collects every visible control and records a fault text when the control has zero size, lies
 * outside the root view, or is not the view a tap at its centre would reach. Faults accumulate in
 * one list across all screens and are asserted empty only at the end, so a single run reports
 * every problem. The main looper is paused, so each tap or swipe is followed by explicit idling to
 * let posted work run.
 */
package com.branefen.aicar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.activity.main.SplashActivity;
import com.branefen.libnet.connect.manager.ConnectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone of 360 by 740 dp, walked from its start by touch: the introduction pages swiped, the
 * agreement, each tab of the main page and the pages that a tap there opens. On each screen every control that
 * shows (a clickable view, a text, an image) has a size, lies on the screen (or in a list or scroller) and, when
 * clickable, is what a tap on its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    /**
     * Shared by every check() call; each entry names the screen, the view's class, its id or text,
     * and its rectangle.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlFromTheStartHasASizeAPlaceOnTheScreenAndTakesATouch() throws Exception {
        // The app's camera discovery holds the socket cameras' fixed port for as long as it runs, and this test's app
        // (its own sandbox, for the native graphics) outlives the test: it listens on a free port, so that the
        // socket-camera tests' app hears their camera.
        try (DatagramSocket free = new DatagramSocket(0)) {
            // The socket is closed at once and only the system-chosen port number is kept for the
            // app to use.
            ConnectManager.port = String.valueOf(free.getLocalPort());
        }
        StartApp.StandIns standIns = StartApp.up();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            idle(1);
            ViewPager pages = splash.findViewById(R.id.splash_introduce_viewpager);
            // Three swipes move the pager from index 0 to 3, each asserted. Page 4 (index 3) is
            // checked after the loop without a further swipe.
            for (int page = 1; page <= 3; page++) {
                check(splash.getWindow().getDecorView(), "introduction page " + page);
                swipeLeft(pages);
                assertEquals(page, pages.getCurrentItem());
            }
            check(splash.getWindow().getDecorView(), "introduction page 4");
            tap(splash.findViewById(R.id.splash_introduce_btn_goto_main));
            // The agreement is a dialog rather than an activity, so it is taken from ShadowDialog
            // and checked in its own window.
            Dialog agreement = ShadowDialog.getLatestDialog();
            check(agreement.getWindow().getDecorView(), "agreement");
            tap(agreement.findViewById(R.id.btn_agree));

            // Robolectric does not launch started activities itself, so the intent the splash
            // activity started is built into MainActivity here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            idle(3);
            check(main.getWindow().getDecorView(), "car tab");
            Activity login = open(main, R.id.iv_main_msg_box);
            check(login.getWindow().getDecorView(), "login");
            // The add-device result is checked in the main window itself, and onBackPressed undoes
            // it before the tabs are tapped.
            tap(main.findViewById(R.id.iv_main_add_device));
            check(main.getWindow().getDecorView(), "add device");
            main.onBackPressed();
            idle(1);
            // Each tab's screen is named by its button's resource entry name, for example
            // btn_main_scene.
            for (int tab : new int[]{R.id.btn_main_scene, R.id.btn_main_server, R.id.btn_main_shop, R.id.btn_main_my}) {
                tap(main.findViewById(tab));
                check(main.getWindow().getDecorView(), main.getResources().getResourceEntryName(tab));
            }
            tap(main.findViewById(R.id.rl_my_about));
            check(main.getWindow().getDecorView(), "about");
            // All faults are joined into the failure message, one per line.
            assertTrue(String.join("\n", faults), faults.isEmpty());
        } finally {
            standIns.stop();
        }
    }

    /** Taps the view and builds the activity that the tap started. */
    private static Activity open(Activity from, int id) throws ClassNotFoundException {
        tap(from.findViewById(id));
        Intent started = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(type, started).setup().get();
        idle(2);
        return opened;
    }

    private void check(View root, String screen) {
        List<View> shown = new ArrayList<>();
        collect(root, shown);
        for (View v : shown) {
            // A view counts as a control when it is clickable, is a TextView with text, or is an
            // ImageView with a drawable; plain non-clickable containers are skipped.
            boolean control = v.isClickable() || v instanceof TextView && ((TextView) v).length() > 0
                    || v instanceof ImageView && ((ImageView) v).getDrawable() != null;
            if (!control || !v.isShown()) continue;
            Rect at = place(v);
            String name = screen + ": " + v.getClass().getSimpleName() + " " + name(v) + " " + at.toShortString();
            // The checks are exclusive: a zero-size view is reported only for that, and the bounds
            // and hit checks apply only to views with area.
            if (at.isEmpty()) {
                faults.add(name + " is 0 px");
            } else if (!inList(v) && (at.left < 0 || at.top < 0 || at.right > root.getWidth() || at.bottom > root.getHeight())) {
                faults.add(name + " is off the screen");
            } else if (v.isClickable() && !inList(v)) {
                // For a 100 by 40 view at (20, 300), the probe point is (70, 320).
                View hit = hit(root, at.centerX(), at.centerY());
                // A hit on a descendant of v also passes, since that tap still lands inside v's
                // tree.
                if (hit != v && !within(hit, v)) {
                    faults.add(name + " is covered by " + (hit == null ? "nothing" : hit.getClass().getSimpleName() + " " + name(hit)));
                }
            }
        }
    }

    /** The clickable view that a touch at x, y reaches: the last drawn child under it first, then its parent. */
    private static View hit(View v, int x, int y) {
        // A view that is not VISIBLE, or whose window rectangle misses the point, returns null, so
        // the search continues with earlier siblings.
        if (v.getVisibility() != View.VISIBLE || !place(v).contains(x, y)) return null;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are tried from the last index down, since later children are drawn on top
            // by default; the first clickable hit wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        // A non-clickable view with no clickable child returns null, passing the touch to earlier
        // siblings and then to the parent.
        return v.isClickable() ? v : null;
    }

    private static void collect(View v, List<View> out) {
        // A view that is not VISIBLE is dropped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean inList(View v) {
        // The loop climbs ancestors until the parent is no longer a View, which is where the view
        // root ends it.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AbsListView || p instanceof RecyclerView || p instanceof ScrollView || p instanceof ViewPager
                    || p instanceof androidx.core.widget.NestedScrollView) return true;
        }
        return false;
    }

    private static boolean within(View child, View parent) {
        // The walk starts at the child itself, so within(v, v) is true.
        for (Object p = child; p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) return true;
        }
        return false;
    }

    private static Rect place(View v) {
        int[] at = new int[2];
        // Window coordinates let rectangles of views in different parents be compared with each
        // other and with the root's size.
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static String name(View v) {
        // Views without an id are named by their quoted text, or by nothing if they are not
        // TextViews.
        return v.getId() == View.NO_ID ? (v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "")
                : v.getResources().getResourceEntryName(v.getId());
    }

    private static void tap(View v) {
        Rect at = place(v);
        // DOWN and UP at the same centre, 50 ms apart, go to the root view, so the touch passes
        // through the same dispatch and interception as a finger's.
        touch(v.getRootView(), MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0);
        touch(v.getRootView(), MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 50);
        idle(1);
    }

    /** A finger moved from the right of the pager to its left in a third of a second. */
    private static void swipeLeft(ViewPager pager) {
        Rect at = place(pager);
        int y = at.centerY();
        // The finger starts 40 px inside the right edge and ends 40 px inside the left. On a 720
        // px pager it moves from 680 to 40 in ten steps of 64 px, 30 ms apart, with UP at 330 ms.
        touch(pager.getRootView(), MotionEvent.ACTION_DOWN, at.right - 40, y, 0);
        for (int step = 1; step <= 10; step++) {
            touch(pager.getRootView(), MotionEvent.ACTION_MOVE, at.right - 40 - step * (at.width() - 80) / 10, y, step * 30);
        }
        touch(pager.getRootView(), MotionEvent.ACTION_UP, at.left + 40, y, 330);
        // ViewPager advances its settle scroll in computeScroll, which runs during drawing. Each
        // 16 ms step is therefore followed by a draw onto a throwaway bitmap, giving about a
        // second of frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(at.width(), at.height(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.getRootView().draw(canvas);
        }
    }

    /**
     * The down time of the current gesture, reused by every later event until the next
     * ACTION_DOWN, so the views see one gesture.
     */
    private static long downAt;

    private static void touch(View root, int action, int x, int y, long after) {
        if (action == MotionEvent.ACTION_DOWN) downAt = SystemClock.uptimeMillis();
        // Event time is downAt plus the given offset rather than the clock, so a swipe's timing
        // does not depend on how long dispatch takes.
        MotionEvent event = MotionEvent.obtain(downAt, downAt + after, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock, running everything due within the given number
        // of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
