/*
 * Builds FileGridAdapter cells for hand-made FileItems and reads their views: checkbox, download
 * text, downloaded mark and size text. A second test rigs the default time zone so that yesterday
 * had 25 hours, and reads the header the adapter gives a file from just after yesterday's
 * midnight.
 */
package com.branefen.aicar.ui.fragment.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.file.worker.AppDirectories;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera file grid's cells: the checkbox in select mode, download progress, downloaded mark and size. */
@RunWith(RobolectricTestRunner.class)
public class FileGridAdapterTest {

    /**
     * Only name and size are set, so an item is idle and unselected unless a test sets more.
     */
    private static FileItem file(String name, long size) {
        FileItem item = new FileItem();
        item.name = name;
        item.size = size;
        return item;
    }

    @Test
    public void aCellShowsItsSelectionAndDownloadState() throws Exception {
        StartApp.host();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sizes chosen for the size text: 1,600,000 / 1,048,576 ≈ 1.53, shown as "1.5MB"; 1023 is
        // below 1024 and stays in bytes, "1023B".
        FileItem waiting = file("A.JPG", 1_600_000), loading = file("B.JPG", 1023), saved = file("C.JPG", 2048);
        // Both items are downloading: waiting keeps progress 0 and must read "Wait for download",
        // while loading, at 40, must read "40%".
        waiting.downloading = loading.downloading = true;
        waiting.selected = true;
        loading.progress = 40;
        new File(AppDirectories.captureDir).mkdirs();
        // An empty file of C.JPG's name in captureDir is what marks the third item as downloaded.
        new File(AppDirectories.captureDir, "C.JPG").createNewFile();
        FileGridAdapter adapter = new FileGridAdapter(activity, Arrays.asList(waiting, loading, saved), true);
        adapter.setSelectMode(true);
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes each call inflate a new cell, so each check reads the adapter's
        // current state.
        View cell = adapter.getView(0, null, parent);
        assertTrue(((CheckBox) cell.findViewById(R.id.select_box)).isChecked());
        assertEquals("Wait for download", ((TextView) cell.findViewById(R.id.download_progress)).getText().toString());
        assertEquals("1.5MB", ((TextView) cell.findViewById(R.id.item_size)).getText().toString());
        cell = adapter.getView(1, null, parent);
        assertEquals("40%", ((TextView) cell.findViewById(R.id.download_progress)).getText().toString());
        assertEquals("1023B", ((TextView) cell.findViewById(R.id.item_size)).getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.is_downloaded).getVisibility());
        cell = adapter.getView(2, null, parent);
        assertEquals(View.GONE, cell.findViewById(R.id.download_progress).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.is_downloaded).getVisibility());

        // Leaving select mode must hide the checkbox of a newly built cell.
        adapter.setSelectMode(false);
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.select_box).getVisibility());
    }

    /** Where the clocks went back an hour at 2:00 yesterday, a file from half past yesterday's midnight heads "yesterday". */
    @Test
    public void aFileFromJustAfterMidnightIsYesterdaysTheDayAfterTheClocksWentBack() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Yesterday's month and date are taken in UTC, before the default zone changes.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DATE, -1);
        // A zone at UTC+0 with summer time from day 1 of the month six months away until 2:00
        // yesterday (day of week 0 makes both exact days of the month). Calendar and
        // SimpleTimeZone both count months from 0, so (month + 6) % 12 stays in range. Yesterday
        // thus lasted 25 hours: today's midnight minus 24 hours is 1:00 yesterday, later than the
        // file's 0:30.
        TimeZone.setDefault(new SimpleTimeZone(0, "Back yesterday", (day.get(Calendar.MONTH) + 6) % 12, 1, 0, 7200000,
                day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 7200000));
        try {
            StartApp.host();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FileItem item = file("A.JPG", 1);
            // Now in the rigged zone: 0:30 local time yesterday.
            day = Calendar.getInstance();
            day.add(Calendar.DATE, -1);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 30);
            item.time = day.getTimeInMillis();
            View header = new FileGridAdapter(activity, Arrays.asList(item), true).getHeaderView(0, null, new FrameLayout(activity));
            assertEquals(activity.getString(R.string.post_view_time_insideyesterday),
                    ((TextView) header.findViewById(R.id.title_date)).getText().toString());
        } finally {
            // Restored so that later tests in the same JVM see the usual zone.
            TimeZone.setDefault(zone);
        }
    }
}
