/*
 * Wires a calendar popup view: it finds the library CalendarView and the header text, and limits
 * the calendar's range to the first day three months back through today. It also hooks the arrow
 * buttons, which flip a page and report the new year-month to the registered callback. Selecting a
 * day stores it in date and updates the header. setSchemeDate and addSchemeDate turn
 * "year-month-day" strings into marked library Calendar entries.
 * setOnCalendarLeftButtonClickCallBack must be called before an arrow is tapped, since both click
 * handlers call the callback directly.
 */
package com.branefen.aicar.ui.views.calendar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.commonres.util.CommonUtils;
import com.haibin.calendarview.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ItinerCalendarView implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private CalendarView mCalendarView;
    private TextView mTextCurrentDay;
    private View popupView;
    public String date;
    private String TAG = ItinerCalendarView.class.getSimpleName();
    private Set<String> schemeGPSDateSet = new HashSet<>();

    public ICalendar_button_click_callback calendar_button_click_callback;

    /**
     * The view must contain calendarView, tv_current_day and both arrow images, because initView
     * looks them up at once.
     */
    public ItinerCalendarView(Context context, View view) {
        this.popupView = view;

        initView();
    }

    private void initView() {
        mCalendarView = popupView.findViewById(R.id.calendarView);
        mTextCurrentDay = popupView.findViewById(R.id.tv_current_day);
        final Calendar calendar = Calendar.getInstance();//获取日历对象

        /**
         * 左翻 - 上翻
         */
        ImageView iv_calendar_left = popupView.findViewById(R.id.iv_calendar_left);
        iv_calendar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarView.scrollToPre(true);
                // The handler scrolls first and then reads the page now shown. It takes the year
                // and month from the fifteenth cell, a mid-grid day, and joins them without
                // padding as year, dash, month.
                String year_month = String.valueOf(mCalendarView.getCurrentMonthCalendars().get(14).getYear() + "-" +
                        mCalendarView.getCurrentMonthCalendars().get(14).getMonth());

                LogUtils.d(TAG, new Object[]{"iv_calendar_left is click ,current month is = " + year_month});
                calendar_button_click_callback.OnClick_button(year_month);
            }
        });

        /**
         * 翻右 - 下翻
         */
        ImageView iv_calendar_right = popupView.findViewById(R.id.iv_calendar_right);
        iv_calendar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same as the left arrow, but moves one page forward.
                mCalendarView.scrollToNext(true);
                String year_month = String.valueOf(mCalendarView.getCurrentMonthCalendars().get(14).getYear() + "-" +
                        mCalendarView.getCurrentMonthCalendars().get(14).getMonth());
                LogUtils.d(TAG, new Object[]{"iv_calendar_left is click ,current month is = " + year_month});
                calendar_button_click_callback.OnClick_button(year_month);
            }
        });

        // Field 2 is Calendar.MONTH. Going back three months and then setting day 1 turns month 5
        // into the 1st of month 2, and month 2 wraps to month 11 of the year before.
        calendar.add(2, -3);//往前3个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date d = calendar.getTime();
        String beforeMonthStr = CommonUtils.formatDate(d);
        // The split expects formatDate to give year, month and day in that order, joined by
        // dashes; parts 0 to 2 are parsed as ints.
        String[] beforeMonthSplits = beforeMonthStr.split("-");
        mCalendarView.setRange(Integer.parseInt(beforeMonthSplits[0]), Integer.parseInt(beforeMonthSplits[1]), Integer.parseInt(beforeMonthSplits[2]),
                mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay()); //只允许显示3个月前的1号至今天的日历
        //设置点击事件
        mCalendarView.setOnCalendarSelectListener(this);
        //设置年份切换监听
        mCalendarView.setOnYearChangeListener(this);
        //设置显示几几年
        mTextCurrentDay.setText(mCalendarView.getCurYear()
                + "年 " + mCalendarView.getCurMonth() + "月"
        );
    }

    /**
     * Replaces the view's marks with one entry per date string. Items with fewer than three
     * dash-separated parts are skipped, and a non-numeric part makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void setSchemeDate(Set<String> dateList) {
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (String item : dateList) {
            String[] splitItem = item.split("-");
            if (splitItem.length >=3) {
                map.put(getSchemeCalendar(Integer.valueOf(splitItem[0]), Integer.valueOf(splitItem[1]), Integer.valueOf(splitItem[2]), 0xFFD70405, "多").toString(),
                        getSchemeCalendar(Integer.valueOf(splitItem[0]), Integer.valueOf(splitItem[1]), Integer.valueOf(splitItem[2]), 0xFFD70405, "多"));
            }

        }
        mCalendarView.setSchemeDate(map);
    }

    /**
     * Parses the dates the same way as setSchemeDate, but hands the map to the view's
     * addSchemeDate instead.
     */
    public void addSchemeDate(Set<String> dateList) {
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (String item : dateList) {
            String[] splitItem = item.split("-");
            if (splitItem.length >=3) {
                map.put(getSchemeCalendar(Integer.valueOf(splitItem[0]), Integer.valueOf(splitItem[1]), Integer.valueOf(splitItem[2]), 0xFFD70405, "多").toString(),
                        getSchemeCalendar(Integer.valueOf(splitItem[0]), Integer.valueOf(splitItem[1]), Integer.valueOf(splitItem[2]), 0xFFD70405, "多"));
            }

        }

        mCalendarView.addSchemeDate(map);
    }

    /**
     * Builds a marked library Calendar for one day. The color and text set the main mark, and
     * three sub-schemes are added: an empty one and two green ones with their own texts.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");

        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        LogUtils.v(TAG, new Object[]{"  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() +
                "  --  " + isClick + "  --   " + calendar.getScheme()});

        // "yyyy-MM-dd", as the journeys' dates are. It stays null until the first selection.
        date = String.format(Locale.ROOT, "%d-%02d-%02d", calendar.getYear(), calendar.getMonth(), calendar.getDay());
        // The header follows the selected day's year and month, without padding.
        mTextCurrentDay.setText(calendar.getYear() +
                "年 " + calendar.getMonth() + "月");
    }

    @Override
    public void onYearChange(int year) {

    }

    /**
     * Stores the callback that both arrow buttons use, not only the left one.
     */
    public void setOnCalendarLeftButtonClickCallBack(ICalendar_button_click_callback calendar_button_click_callback) {
        this.calendar_button_click_callback = calendar_button_click_callback;
    }

    /**
     * Asks the library view to refresh its pages.
     */
    public void updateMonthPageView() {
        mCalendarView.update();
    }
}
