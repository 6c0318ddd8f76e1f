/*
 * Feeds RemoteFileDateActivity two look-back list results directly, as if two replies had come
 * back, and counts the FileItem entries in its date grid. Only FileItem entries are counted
 * because the grid may hold other kinds of items.
 */
package com.branefen.aicar.ui.activity.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The time-range page of a 4G camera's look-back videos. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileDateActivityTest {

    /**
     * Builds a one-video list whose begin and end time are both the given value. The list is
     * copied into an ArrayList because List.of is immutable.
     */
    private static RemoteLookBackListAPIEntity list(String beginTime) {
        RemoteLookBackListItemEntity video = new RemoteLookBackListItemEntity();
        video.setBeginTime(beginTime);
        video.setEndTime(beginTime);
        RemoteLookBackListAPIEntity list = new RemoteLookBackListAPIEntity();
        list.setFileList(new ArrayList<>(List.of(video)));
        return list;
    }

    /** A camera that switches between its lenses reports the front's and the rear's videos apart; both are listed. */
    @Test
    public void theFrontAndTheRearCamerasVideosAreBothListed() {
        StartApp.host();
        RemoteFileDateActivity page = Robolectric.buildActivity(RemoteFileDateActivity.class).setup().get();
        // The second call with a later time must add its video alongside the first rather than
        // replace it.
        page.onRemoteLookBackVideoListSuccess(list("2026-12-15 10:15:00"));
        page.onRemoteLookBackVideoListSuccess(list("2026-12-15 10:20:00"));
        // Idling the main looper runs any UI update the two calls posted before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = page.findViewById(R.id.gv_remote_file_date);
        int videos = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof FileItem) videos++;
        }
        assertEquals(2, videos);
    }
}
