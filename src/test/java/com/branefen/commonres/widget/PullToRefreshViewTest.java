/*
 * Feeds synthetic touch drags to a PullToRefreshView built in code. A pull triggers the header
 * refresh listener once, and further pulls do nothing until onHeaderRefreshComplete is called.
 */
package com.branefen.commonres.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
    private int refreshes;

    /**
     * A single-pointer event at x = 50 and the given y, with both down time and event time set to
     * now.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    /**
     * Drags 400 px down in two moves, far enough to get past the header.
     */
    private void pullDown(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_MOVE, 100);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);
    }

    @Test
    public void aPullPastTheHeaderRefreshesOnceUntilComplete() {
        PullToRefreshView view = new PullToRefreshView(RuntimeEnvironment.getApplication());
        // The view is built in code rather than inflated, so it gets a child and onFinishInflate
        // is called by hand.
        view.addView(new View(view.getContext()));
        view.onFinishInflate();
        view.setOnHeaderRefreshListener(v -> refreshes++);

        pullDown(view);
        // The second pull lands while the refresh is still running and must not call the listener
        // again.
        pullDown(view);
        assertEquals(1, refreshes);

        // Completing the refresh lets the next pull refresh, bringing the count to 2.
        view.onHeaderRefreshComplete();
        pullDown(view);
        assertEquals(2, refreshes);
    }
}
