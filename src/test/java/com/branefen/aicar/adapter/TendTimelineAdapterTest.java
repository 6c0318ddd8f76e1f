/*
 * Checks under Robolectric that the timeline adapter shows the day header only on the first
 * message of each date, and that it fills the time view with the clock part of each message's
 * creation time.
 */
package com.branefen.aicar.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.branefen.libaccount.http.entity.tend.TendMsgEventListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TendTimelineAdapterTest {

    @Test
    public void eachDayIsHeadedOnceByItsFirstMessage() {
        // Three messages, newest first: two on one date and one on the day before, so the header
        // should show at positions 0 and 2 and hide at 1.
        List<TendMsgEventListItem> items = new Gson().fromJson("[{createTime:'2026-12-15 18:02:00',content:'a'},"
                + "{createTime:'2026-12-15 07:40:00',content:'b'},{createTime:'2026-12-14 23:10:00',content:'c'}]",
                new TypeToken<List<TendMsgEventListItem>>() { }.getType());
        TendTimelineAdapter adapter = new TendTimelineAdapter(RuntimeEnvironment.getApplication(), items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < items.size(); i++) {
            // Each position gets a new holder, so every bind is checked on its own views.
            TendTimelineAdapter.TendHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(expected[i], holder.day.getVisibility());
            // substring(11) drops the date and its space, so '2026-12-15 18:02:00' gives
            // '18:02:00'.
            assertEquals(items.get(i).getCreateTime().substring(11), holder.time.getText().toString());
        }
    }
}
