package com.branefen.aicar.ui.fragment.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TravelsCommentAdapter;
import com.branefen.aicar.ui.fragment.travels.ui.TravelNoteAdapter;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;
import com.branefen.libaccount.http.inface.travels.TravelsAddCommentCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsPublishCallBack;
import com.branefen.libaccount.login.LoginManagerTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A published note's detail page: with no comments it says so alone; a like counts and shows in the author's liked list, a second tap cancels it; comments come ten at a time, newest first, ending at the last short page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class TravelsDetailFragmentTest {
    /**
     * Started in start and stopped in stop, so each test talks to its own backend.
     */
    private BackendServer backend;
    /**
     * The setup note with comments 1 to 12; the like test publishes its own "Hill" note instead so
     * that the empty-comment state can show.
     */
    private TravelNoteListItemEntity note;

    /** Publishes a note with this text through the app's manager and answers it as the list gives it. */
    private static TravelNoteListItemEntity publish(String text) throws InterruptedException {
        // Only the text varies; the video URI, coordinates and place name are fixed. Await returns
        // "ok", "failure:<code>" or null on timeout, and the assertion accepts only "ok".
        TravelsManager.getInstance().travelPublish("file:///trip.mp4", text, "120.1", "30.2", "West Lake", new TravelsPublishCallBack() {
            @Override public void onTravelsPublishSuccess() { Session.result.set("ok"); }
            @Override public void onTravelsPublishFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
        // A one-element array lets the anonymous callback hand the entity out, because a captured
        // local must be effectively final.
        TravelNoteListItemEntity[] newest = new TravelNoteListItemEntity[1];
        // Reads page 1 with ten per page and takes its first item, so the note just published is
        // expected to head the list.
        TravelsManager.getInstance().getTravelNoteList(1, 10, null, true, new TravelsNoteListCallBack() {
            @Override public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> list) { newest[0] = list.get(0); Session.result.set("ok"); }
            @Override public void onRequestTravelNoteListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
        return newest[0];
    }

    @Before
    public void start() throws Exception {
        // Setup runs strictly in order (config, backend, login, note, comments), and each step is
        // awaited, so every test starts signed in with a twelve-comment note.
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        Session.login(backend, "13800000018");
        note = publish("Lake");
        // Twelve comments make one full page of ten plus a short page of two.
        comment(note, 1, 12);
    }

    /** Comments on the note through the app's manager, numbered from first to last. */
    private static void comment(TravelNoteListItemEntity note, int first, int last) throws InterruptedException {
        // The range is inclusive and empty when first > last; each comment is awaited before the
        // next, so the numbers follow creation order, e.g. 13 to 20 adds eight.
        for (int i = first; i <= last; i++) {
            TravelsManager.getInstance().addTravelComment(note.getId(), "comment " + i, new TravelsAddCommentCallBack() {
                @Override public void onAddTravelCommentSuccess(TravelsCommentBean bean) { Session.result.set("ok"); }
                @Override public void onAddTravelCommentFailure(int code, String msg) { Session.result.set("failure:" + code); }
            }, null);
            assertEquals("ok", Session.await());
        }
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * The note travels serialized under the "bean" key; this returns before any content loads, so
     * callers poll afterwards.
     */
    private static SupportActivity open(TravelNoteListItemEntity note) {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("bean", note);
        activity.loadRootFragment(android.R.id.content, TravelsDetailFragment.newInstance(args));
        return activity;
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper by 10 ms and sleeping 10 ms of real time so
        // backend replies on other threads can arrive. It returns quietly on timeout and leaves
        // the failure to the assertions that follow.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A tap after the detail page's 600 ms guard against quick taps. */
    private static void tap(SupportActivity activity, int id) throws InterruptedException {
        // 700 ms clears the 600 ms window with 100 ms to spare, so the click is not dropped as a
        // repeat of the previous tap.
        Thread.sleep(700);
        activity.findViewById(id).performClick();
    }

    @Test
    public void aLikeShowsInTheAuthorsLikedListAndASecondTapCancelsIt() throws Exception {
        SupportActivity activity = open(publish("Hill"));
        // The view is null until the fragment inflates, hence the null check before isShown.
        until(() -> activity.findViewById(R.id.tv_no_data_text) != null && activity.findViewById(R.id.tv_no_data_text).isShown());
        TextView noComment = activity.findViewById(R.id.tv_no_data_text);
        assertTrue(noComment.isShown());
        assertEquals(activity.getString(R.string.no_comment), noComment.getText().toString());
        // Both error views stay hidden, so the empty text comes from a successful empty load, not
        // from a failure.
        assertFalse(activity.findViewById(R.id.tv_network_error).isShown());
        assertFalse(activity.findViewById(R.id.tv_request_error).isShown());

        TextView like = activity.findViewById(R.id.tv_travels_like);
        tap(activity, R.id.tv_travels_like);
        // The count changes only after the server answers; contentEquals compares the CharSequence
        // without converting it.
        until(() -> "1".contentEquals(like.getText()));
        assertEquals("1", like.getText().toString());
        assertTrue(like.isSelected());

        // The note was published by the signed-in account, so the author's page opened here lists
        // that account's likes.
        tap(activity, R.id.iv_travels_user_photo);
        until(() -> {
            RecyclerView liked = activity.findViewById(R.id.rv_travels_thumb);
            return liked != null && ((TravelNoteAdapter) liked.getAdapter()).getData().size() == 1;
        });
        List<TravelNoteListItemEntity> liked = ((TravelNoteAdapter) ((RecyclerView) activity.findViewById(R.id.rv_travels_thumb)).getAdapter()).getData();
        assertEquals(1, liked.size());
        TravelNoteListItemEntity row = liked.get(0);
        assertEquals("Hill", row.getContent());
        assertTrue(row.isThumb());
        assertEquals(1, row.getThumbNum());

        // Back pops the author's page, and the like view held in like again belongs to the visible
        // detail page.
        activity.onBackPressed();
        tap(activity, R.id.tv_travels_like);
        until(() -> "0".contentEquals(like.getText()));
        assertEquals("0", like.getText().toString());
        // Checks the server-side state directly: after the second tap the account's liked list
        // must be empty.
        TravelsManager.getInstance().getThumbTravelNoteList(AccountManager.getInstance().getAccountId(), new TravelsNoteListCallBack() {
            @Override public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> list) { Session.result.set("liked " + list.size()); }
            @Override public void onRequestTravelNoteListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("liked 0", Session.await());
    }

    @Test
    public void commentsComeTenAtATimeUntilTheLastPage() throws Exception {
        SupportActivity activity = open(note);
        RecyclerView list = null;
        TravelsCommentAdapter adapter = null;
        // A hand-written loop replaces until because each round must also measure and lay out the
        // list; the 100000 px height leaves room for every row and the load-more footer to be
        // bound. It stops at 12 comments or after 500 rounds.
        for (int i = 0; i < 500 && (adapter == null || adapter.getData().size() < 12); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_travels_comment);
            adapter = list == null ? null : (TravelsCommentAdapter) list.getAdapter();
            if (list != null) {
                // EXACTLY | size builds a MeasureSpec the same way makeMeasureSpec does, here 1000
                // wide and 100000 tall.
                list.measure(EXACTLY | 1000, EXACTLY | 100000);
                list.layout(0, 0, 1000, 100000);
            }
            Thread.sleep(10);
        }
        // 12 is ten from page one plus two from page two; newest first puts comment 12 at index 0
        // and comment 1 at index 11.
        assertEquals(12, adapter.getData().size());
        assertEquals("comment 12", adapter.getData().get(0).getContent());
        assertEquals("comment 1", adapter.getData().get(11).getContent());
        // The footer sits at the load-more position after the last comment, and its item view is a
        // TextView.
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(adapter.getLoadMoreModule().getLoadMoreViewPosition()).itemView;
        // The second page held 2 of a possible 10, so loading ended and the footer shows
        // load_more_end.
        assertEquals(activity.getString(R.string.load_more_end), footer.getText().toString());
    }

    @Test
    public void anEmptyPageAfterFullOnesEndsTheCommentsAndKeepsThem() throws Exception {
        // Twenty comments fill exactly two pages, so the request for a third page comes back
        // empty.
        comment(note, 13, 20);
        SupportActivity activity = open(note);
        until(() -> activity.findViewById(R.id.rv_travels_comment) != null);
        RecyclerView list = activity.findViewById(R.id.rv_travels_comment);
        TravelsCommentAdapter adapter = (TravelsCommentAdapter) list.getAdapter();
        // Waits for either outcome, the empty text or the end footer, so the test does not run out
        // the timeout on the wrong one; the assertions below then tell which outcome occurred.
        until(() -> {
            list.measure(EXACTLY | 1000, EXACTLY | 100000);
            list.layout(0, 0, 1000, 100000);
            RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(adapter.getLoadMoreModule().getLoadMoreViewPosition());
            return activity.findViewById(R.id.tv_no_data_text).isShown()
                    || footer != null && activity.getString(R.string.load_more_end).contentEquals(((TextView) footer.itemView).getText());
        });
        // The empty third page must neither replace the 20 loaded comments nor bring up the
        // no-data text.
        assertFalse(activity.findViewById(R.id.tv_no_data_text).isShown());
        assertTrue(list.isShown());
        assertEquals(20, adapter.getData().size());
    }
}
