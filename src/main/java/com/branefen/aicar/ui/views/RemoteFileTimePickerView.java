/*
 * Lets the user pick a date and hour with five wheels (year, month, day, hour, minute), all
 * starting at the current time. The year wheel holds only last year and this year. Changing the
 * year or month rebuilds the day wheel from a fixed 28-, 29-, 30- or 31-entry list and clamps the
 * chosen day to fit. Each wheel's listener stores its index in a selectIndex field, and
 * getSelectDate builds the result from those indices. The constructors must run initView, then
 * initListData, then setupWheelViewData, because the wheel setup needs both the found views and
 * the filled lists.
 */
package com.branefen.aicar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.branefen.aicar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemoteFileTimePickerView extends LinearLayout {

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hour;
    private WheelView wv_minute;

    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    /**
     * Backs the day wheel; it is cleared and refilled from one of the four fixed lists every time
     * the month or year changes.
     */
    private List<String> dayList = new ArrayList<>();
    /**
     * Built once and never changed; only their contents are copied into dayList.
     */
    private List<String> day28List = new ArrayList<>();
    private List<String> day29List = new ArrayList<>();
    private List<String> day30List = new ArrayList<>();
    private List<String> day31List = new ArrayList<>();
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();

    //当前时间
    private int yearNow;
    private int monthNow;
    private int dayNow;
    private int hourNow;
    private int minuteNow;

    /**
     * Indices into the matching lists. For month, day, hour and minute an index is one less than,
     * or equal to, the value it shows.
     */
    private int selectIndexYear;
    private int selectIndexMonth;
    private int selectIndexDay;
    private int selectIndexHour;
    private int selectIndexMinute;

    public RemoteFileTimePickerView(Context context) {
        super(context);
        initView(context);
        initListData();
        setupWheelViewData();
    }

    public RemoteFileTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListData();
        setupWheelViewData();
    }

    public RemoteFileTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListData();
        setupWheelViewData();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_remote_file_time_picker_view, this);
        wv_year = findViewById(R.id.wv_year);
        wv_month = findViewById(R.id.wv_month);
        wv_day = findViewById(R.id.wv_day);
        wv_hour = findViewById(R.id.wv_hour);
        wv_minute = findViewById(R.id.wv_minute);
    }

    private void initListData() {
        Calendar calendar = Calendar.getInstance();
        yearNow = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it already equals the index into monthList, where "01"
        // is at index 0.
        monthNow = calendar.get(Calendar.MONTH);
        dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        hourNow = calendar.get(Calendar.HOUR_OF_DAY);
        minuteNow = calendar.get(Calendar.MINUTE);

        // Only two years are offered: the previous one and the current one.
        yearList.add(String.valueOf(yearNow -1));
        yearList.add(String.valueOf(yearNow));

        for (int i = 1; i <= 31; i++) {
            // Zero-pads single digits, so 5 becomes "05".
            String unit = (i < 10? "0":"") + i;
            if (i <= 12) {
                monthList.add(unit);
            }
            if (i <= 28) {
                day28List.add(unit);
            }
            if (i <= 29) {
                day29List.add(unit);
            }
            if (i <= 30) {
                day30List.add(unit);
            }
            day31List.add(unit);
        }
        for (int i = 0; i < 60; i++) {
            String unit = (i < 10? "0":"") + i;
            // Hours stop at 23, while minutes run 00 to 59.
            if (i <= 23) {
                hourList.add(unit);
            }
            minuteList.add(unit);
        }

        // The last entry is the current year.
        selectIndexYear = yearList.size() - 1;
        selectIndexMonth = monthNow;
        // DAY_OF_MONTH starts at 1, so the 5th is index 4.
        selectIndexDay = dayNow - 1;
        selectIndexHour = hourNow;
        selectIndexMinute = minuteNow;
    }

    private void setupWheelViewData() {
        wv_year.setAdapter(new ArrayWheelAdapter<>(yearList));
        wv_year.setLabel("");//添加文字
        wv_year.setCurrentItem(selectIndexYear);
        wv_year.setGravity(Gravity.CENTER);
        wv_year.setOnItemSelectedListener(index -> {
            selectIndexYear = index;
            updateDayListByMonth();
        });
        wv_month.setAdapter(new ArrayWheelAdapter<>(monthList));
        wv_month.setLabel("");
        wv_month.setCurrentItem(selectIndexMonth);
        wv_month.setGravity(Gravity.CENTER);
        wv_month.setOnItemSelectedListener(index -> {
            selectIndexMonth = index;
            updateDayListByMonth();
        });
        // Builds the day wheel for the initial year and month through the same method that later
        // rebuilds it.
        updateDayListByMonth();

        wv_hour.setAdapter(new ArrayWheelAdapter<>(hourList));
        wv_hour.setLabel("");
        wv_hour.setCurrentItem(selectIndexHour);
        wv_hour.setGravity(Gravity.CENTER);
        wv_hour.setOnItemSelectedListener(index -> {
            selectIndexHour = index;
        });
        wv_minute.setAdapter(new ArrayWheelAdapter<>(minuteList));
        wv_minute.setLabel("");
        wv_minute.setCurrentItem(selectIndexMinute);
        wv_minute.setGravity(Gravity.CENTER);
        wv_minute.setOnItemSelectedListener(index -> {
            selectIndexMinute = index;
        });
    }

    private void updateDayListByMonth() {
        // Reads the displayed strings back as numbers; "03" parses to 3.
        int year = Integer.parseInt(yearList.get(selectIndexYear));
        int month = Integer.parseInt(monthList.get(selectIndexMonth));
        dayList.clear();
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayList.addAll(day31List);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayList.addAll(day30List);
                // Keeps the day index inside the shorter list. Example: March 31 is index 30;
                // switching to April clamps it to 29, which is "30".
                if (selectIndexDay > 29) {
                    selectIndexDay = 29;
                }
                break;
            case 2:
                // Gregorian leap rule: 2024 and 2000 get 29 days, 1900 gets 28.
                if (year%4 == 0&& year%100 != 0|| year%400 == 0){
                    dayList.addAll(day29List);
                    if (selectIndexDay > 28) {
                        selectIndexDay = 28;
                    }
                }else{
                    dayList.addAll(day28List);
                    if (selectIndexDay > 27) {
                        selectIndexDay = 27;
                    }
                }
                break;
        }


        // A new adapter is set on every rebuild and the listener is registered again, so the day
        // index keeps following the wheel.
        wv_day.setAdapter(new ArrayWheelAdapter<>(dayList));
        wv_day.setLabel("");
        wv_day.setCurrentItem(selectIndexDay);
        wv_day.setGravity(Gravity.CENTER);
        wv_day.setOnItemSelectedListener(index -> {
            selectIndexDay = index;
        });
    }

    /**
     * Returns "yyyy-MM-dd HH:00:00", for example "2024-03-05 14:00:00"; the selected minute is not
     * part of the string.
     */
    public String getSelectDate() {
        return yearList.get(selectIndexYear) +
                "-" + monthList.get(selectIndexMonth) +
                "-" + dayList.get(selectIndexDay) +
                " " + hourList.get(selectIndexHour) +":00:00";
    }
}
