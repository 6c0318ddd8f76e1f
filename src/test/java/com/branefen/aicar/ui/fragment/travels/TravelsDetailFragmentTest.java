package com.branefen.aicar.ui.fragment.travels;

import static org.junit.Assert.assertEquals;
import static android.view.View.MeasureSpec.EXACTLY;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TravelsCommentAdapter;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;
import com.branefen.libaccount.http.inface.travels.TravelsAddCommentCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsPublishCallBack;
import com.branefen.libaccount.login.LoginManagerTest;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A published note's detail page shows its comments ten at a time, newest first, and ends at the last short page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class TravelsDetailFragmentTest {
    private BackendServer backend;
    private TravelNoteListItemEntity note;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        Session.login(backend, "13800000018");
        TravelsManager.getInstance().travelPublish("file:///trip.mp4", "Lake", "120.1", "30.2", "West Lake", new TravelsPublishCallBack() {
            @Override public void onTravelsPublishSuccess() { Session.result.set("ok"); }
            @Override public void onTravelsPublishFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
        TravelsManager.getInstance().getTravelNoteList(1, 10, null, true, new TravelsNoteListCallBack() {
            @Override public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> list) { note = list.get(0); Session.result.set("ok"); }
            @Override public void onRequestTravelNoteListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
        for (int i = 1; i <= 12; i++) {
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

    @Test
    public void commentsComeTenAtATimeUntilTheLastPage() throws Exception {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("bean", note);
        activity.loadRootFragment(android.R.id.content, TravelsDetailFragment.newInstance(args));
        RecyclerView list = null;
        TravelsCommentAdapter adapter = null;
        for (int i = 0; i < 500 && (adapter == null || adapter.a().size() < 12); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_travels_comment);
            adapter = list == null ? null : (TravelsCommentAdapter) list.getAdapter();
            if (list != null) {
                list.measure(EXACTLY | 1000, EXACTLY | 100000);
                list.layout(0, 0, 1000, 100000);
            }
            Thread.sleep(10);
        }
        assertEquals(12, adapter.a().size());
        assertEquals("comment 12", adapter.a().get(0).getContent());
        assertEquals("comment 1", adapter.a().get(11).getContent());
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(adapter.d().d()).itemView;
        assertEquals(activity.getString(R.string.load_more_end), footer.getText().toString());
    }
}
