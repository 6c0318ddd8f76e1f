/*
 * Every movement is a change to the header's top margin: the header sits first with a margin of
 * minus one bar height, so it is hidden above the top. A margin of 0 shows it whole, and a margin
 * of minus two bar heights pushes the content up so that the footer below it shows.
 * onInterceptTouchEvent notices a pull, onTouchEvent moves the margin, and a release starts a
 * refresh or snaps back. While refreshing, new pulls are ignored until a complete call resets the
 * margin.
 */
package com.branefen.commonres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branefen.commonres.R;
import com.branefen.commonres.util.DensityUtils;

/**
 * Vertical container around one scrolling view (list, grid, scroll view): pulling down at its top
 * shows a header and asks the header listener to refresh, pulling up at its bottom shows a footer and
 * asks the footer listener for more. Each refresh lasts until onHeaderRefreshComplete /
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * Which bar the current gesture moves; set in detectPull and cleared on release or cancel.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /**
     * 60dp, for example 180px at density 3; each bar's height and the unit that the header margin
     * moves in.
     */
    private final int barHeight;
    private final int touchSlop;
    private final Bar header;
    private final Bar footer;
    private View content;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean footerEnabled = true;
    /**
     * True from startRefresh until finish, and while it is set detectPull ignores every touch.
     */
    private boolean refreshing;
    private int pullState = PULL_NONE;
    /**
     * Y of the last handled event, so each move adds only its own travel to the margin.
     */
    private float lastY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barHeight = DensityUtils.dp2px(context, 60f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Bar(context, R.string.public_pull_down_refresh);
        footer = new Bar(context, R.string.public_pull_up_load_more);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scrolling view must be the only child in the layout; it is read before the header is
        // inserted at index 0.
        content = getChildAt(0);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // The negative margin hides the header above the view's top edge.
        headerParams.topMargin = -barHeight;
        addView(header, 0, headerParams);
        // The footer follows the content and shows only when the header margin goes below minus
        // one bar height.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void disableFooterRefresh() {
        footerEnabled = false;
    }

    /**
     * show(false) puts the new text on screen at once.
     */
    public void setPullDownTips(String tips) {
        header.pullTips = tips;
        header.show(false);
    }

    /**
     * Shown the next time the header starts loading.
     */
    public void setShowLoadingTips(String tips) {
        header.loadingTips = tips;
    }

    /**
     * Resets the state and margin whether or not a refresh was running.
     */
    public void onHeaderRefreshComplete() {
        finish(header);
    }

    public void onFooterRefreshComplete() {
        finish(footer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true takes the rest of the gesture from the child, so the moves then reach
        // onTouchEvent.
        return detectPull(e);
    }

    /**
     * True once a move goes down at the content's top or up at its bottom, past the touch slop.
     */
    private boolean detectPull(MotionEvent e) {
        if (refreshing || content == null) {
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - lastY;
            // At the top, canScrollVertically(-1) is false. With a slop of 24px, a finger that
            // goes down at y=100 and moves to y=130 gives dy=30, which is a pull down.
            if (dy > touchSlop && headerListener != null && !content.canScrollVertically(-1)) {
                pullState = PULL_DOWN;
            } else if (dy < -touchSlop && footerEnabled && footerListener != null && !content.canScrollVertically(1)) {
                pullState = PULL_UP;
            }
            if (pullState != PULL_NONE) {
                // Restarting from here keeps the travel spent inside the slop from counting toward
                // the margin.
                lastY = e.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Reached when no child took the gesture: it is kept here so that a pull is still seen.
        if (pullState == PULL_NONE && !detectPull(e)) {
            // Claims the gesture unless refreshing, so the later moves still come here and a pull
            // can be seen.
            return !refreshing;
        }
        int action = e.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // Half the finger's travel, as a resistance; the bar being pulled shows at most whole.
            int margin = getHeaderMargin() + (int) ((e.getY() - lastY) / 2);
            lastY = e.getY();
            if (pullState == PULL_DOWN) {
                // The header margin runs from -barHeight to 0, and the release text shows only at
                // 0.
                margin = Math.max(-barHeight, Math.min(0, margin));
                header.show(margin >= 0);
            } else {
                // For the footer, the margin runs from -barHeight down to -2*barHeight, and the
                // release text shows at the lower end.
                margin = Math.max(-2 * barHeight, Math.min(-barHeight, margin));
                footer.show(margin <= -2 * barHeight);
            }
            setHeaderMargin(margin);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int margin = getHeaderMargin();
            // Only a bar shown whole starts a refresh, and the margin stays at that value while
            // loading.
            if (pullState == PULL_DOWN && margin >= 0) {
                startRefresh(header, 0);
                // Not null: PULL_DOWN is set only when a header listener exists, and likewise for
                // the footer below.
                headerListener.onHeaderRefresh(this);
            } else if (pullState == PULL_UP && margin <= -2 * barHeight) {
                startRefresh(footer, -2 * barHeight);
                footerListener.onFooterRefresh(this);
            } else {
                // A short pull goes back to the resting margin.
                setHeaderMargin(-barHeight);
            }
            pullState = PULL_NONE;
        }
        return true;
    }

    private void startRefresh(Bar bar, int margin) {
        // Set before the listener runs, so a listener that completes at once still leaves the
        // state reset.
        refreshing = true;
        setHeaderMargin(margin);
        bar.loading();
    }

    private void finish(Bar bar) {
        refreshing = false;
        bar.show(false);
        // This hides the footer too, because only the header margin ever moves.
        setHeaderMargin(-barHeight);
    }

    private int getHeaderMargin() {
        // The cast holds because the header was added with LinearLayout params.
        return ((LayoutParams) header.getLayoutParams()).topMargin;
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = margin;
        header.setLayoutParams(params);
    }

    /**
     * The header or footer: a spinner while loading and a line that tells what letting go does.
     */
    private static final class Bar extends LinearLayout {
        private final ProgressBar progress;
        private final TextView tips;
        /**
         * Set by the outer view to change the pull text.
         */
        String pullTips;
        String loadingTips;

        Bar(Context context, int pullTipsId) {
            super(context);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            progress.setVisibility(GONE);
            tips = new TextView(context);
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            pullTips = context.getString(pullTipsId);
            loadingTips = context.getString(R.string.public_refresh_loading);
            show(false);
        }

        /**
         * Hides the spinner; with release true it shows the release text, otherwise pullTips.
         */
        void show(boolean release) {
            progress.setVisibility(GONE);
            tips.setText(release ? getContext().getString(R.string.public_release_to_refresh) : pullTips);
        }

        void loading() {
            progress.setVisibility(VISIBLE);
            tips.setText(loadingTips);
        }
    }
}
