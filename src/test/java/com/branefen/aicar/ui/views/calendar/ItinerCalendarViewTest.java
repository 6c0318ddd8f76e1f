/*
 * Checks how the itinerary calendar popup marks scheme dates and which month its left arrow
 * reports. The popup layout is inflated in a plain Activity and wrapped by ItinerCalendarView.
 * Dates are "year-month-day" strings in the current month, and markedDays reads the marks back
 * from the CalendarView's current month.
 */
package com.branefen.aicar.ui.views.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.branefen.aicar.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItinerCalendarViewTest {

    private final java.util.Calendar now = java.util.Calendar.getInstance();
    /**
     * Month is 1-based and unpadded, so March 2025 gives "2025-3".
     */
    private final String month = now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1);
    private View popup;
    private CalendarView calendar;
    private ItinerCalendarView view;

    @Before
    public void buildPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        popup = LayoutInflater.from(activity).inflate(R.layout.layout_itinerary_calendar_popupwindows, null);
        calendar = popup.findViewById(R.id.calendarView);
        view = new ItinerCalendarView(activity, popup);
    }

    private List<Integer> markedDays() {
        List<Integer> days = new ArrayList<>();
        // Only entries in the shown month that carry a scheme count, in the order the calendar
        // returns them.
        for (Calendar day : calendar.getCurrentMonthCalendars()) {
            if (day.isCurrentMonth() && day.getScheme() != null) {
                days.add(day.getDay());
            }
        }
        return days;
    }

    @Test
    public void marksEachListedDateOnceAndSkipsMalformedOnes() {
        // "-3" and "-03" name the same day and mark it once; "2024-5" has no day and is skipped,
        // leaving [3, 20].
        view.setSchemeDate(new HashSet<>(Arrays.asList(month + "-3", month + "-03", month + "-20", "2024-5")));
        assertEquals(Arrays.asList(3, 20), markedDays());

        // setSchemeDate replaces the earlier marks (3 and 20 are gone) and addSchemeDate adds to
        // them, giving [5, 6].
        view.setSchemeDate(new HashSet<>(Arrays.asList(month + "-5")));
        view.addSchemeDate(new HashSet<>(Arrays.asList(month + "-6")));
        assertEquals(Arrays.asList(5, 6), markedDays());
    }

    @Test
    public void leftArrowReportsTheMonthBefore() {
        List<String> reported = new ArrayList<>();
        view.setOnCalendarLeftButtonClickCallBack(reported::add);
        popup.findViewById(R.id.iv_calendar_left).performClick();
        // Cloned so that now stays unchanged; subtracting a month from January yields December of
        // the previous year.
        java.util.Calendar before = (java.util.Calendar) now.clone();
        before.add(java.util.Calendar.MONTH, -1);
        assertEquals(before.get(java.util.Calendar.YEAR) + "-" + (before.get(java.util.Calendar.MONTH) + 1), reported.get(0));
    }
}
