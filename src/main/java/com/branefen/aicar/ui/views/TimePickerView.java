/*
 * Lets the user pick a start and an end time of day, each as an hour wheel and a minute wheel,
 * with a one-item dash wheel between them as a separator. The current choice is held as
 * zero-padded strings that the wheel listeners and setStartTime/setEndTime update. The getters
 * join those strings into "HH:mm" or "HH:mm-HH:mm". initView must run before initData, which fills
 * the lists and configures the wheels it found.
 */
package com.branefen.aicar.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.branefen.aicar.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerView extends LinearLayout {
    private WheelView whellview1;
    private WheelView whellview2;
    /**
     * Holds only the dash separator; it has no selection listener.
     */
    private WheelView whellview_line;
    private WheelView whellview3;
    private WheelView whellview4;

    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();
    private List<String> lineList = new ArrayList<>();

    /**
     * Start at "00" to match the wheels' initial item 0, so getters return "00:00" before any
     * selection.
     */
    private String hour1 = "00";
    private String hour2 = "00";
    private String minute1 = "00";
    private String minute2 = "00";


    public TimePickerView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_time_picker_view, this);
        whellview1 = findViewById(R.id.whellview1);
        whellview2 = findViewById(R.id.whellview2);
        whellview_line = findViewById(R.id.whellview_line);
        whellview3 = findViewById(R.id.whellview3);
        whellview4 = findViewById(R.id.whellview4);
    }

    private void initData(){
        // One pass fills both lists; because both start at "00", an index always equals the number
        // it shows.
        for (int i = 0; i < 60; i++) {
            if (i <= 23) {
                hourList.add(i < 10 ? "0" + i : "" + i);
            }
            minuteList.add(i < 10 ? "0" + i : "" + i);
        }
        lineList.add("—");

        whellview1.setAdapter(new ArrayWheelAdapter<>(hourList));// 设置显示数据
        whellview1.setLabel("");//添加文字
        whellview1.setCurrentItem(0);//初始化时显示的数据
        whellview1.setGravity(Gravity.CENTER);
        whellview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stores the displayed string, not the index.
                hour1 = hourList.get(index);
            }
        });
        whellview2.setAdapter(new ArrayWheelAdapter<>(minuteList));
        whellview2.setLabel("");
        whellview2.setCurrentItem(0);
        whellview2.setGravity(Gravity.CENTER);
        whellview2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute1 = minuteList.get(index);
            }
        });
        whellview_line.setAdapter(new ArrayWheelAdapter<>(lineList));
        whellview_line.setLabel("");
        whellview_line.setCurrentItem(0);
        whellview_line.setGravity(Gravity.CENTER);
        // Non-cyclic so the single dash does not repeat around the wheel.
        whellview_line.setCyclic(false);
        whellview3.setAdapter(new ArrayWheelAdapter<>(hourList));
        whellview3.setLabel("");
        whellview3.setCurrentItem(0);// 初始化时显示的数据
        whellview3.setGravity(Gravity.CENTER);
        whellview3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hour2 = hourList.get(index);
            }
        });
        whellview4.setAdapter(new ArrayWheelAdapter<>(minuteList));
        whellview4.setLabel("");
        whellview4.setCurrentItem(0);// 初始化时显示的数据
        whellview4.setGravity(Gravity.CENTER);
        whellview4.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute2 = minuteList.get(index);
            }
        });
    }

    public String getTimePickResult() {
        // Example: 08:30 to 17:00 gives "08:30-17:00"; nothing checks that the end comes after the
        // start.
        return hour1 + ":" + minute1 + "-" + hour2 + ":" + minute2;
    }

    public String getStartTime() {
        return hour1 + ":" + minute1;
    }

    public String getEndTime() {
        return hour2 + ":" + minute2;
    }

    public String getHour1() {
        return hour1;
    }
    public String getHour2() {
        return hour2;
    }
    public String getMinute1() {
        return minute1;
    }
    public String getMinute2() {
        return minute2;
    }

    /**
     * @param time "HH:mm"
     */
    public void setStartTime(String time) {
        if(!TextUtils.isEmpty(time)){
            String[] arr = time.split(":");
            int hour = Integer.parseInt(arr[0]);
            whellview1.setCurrentItem(hour);
            // The string is taken from the list rather than from the input, so "7:5" is stored as
            // "07" and "05".
            hour1 = hourList.get(hour);

            int minute = Integer.parseInt(arr[1]);
            whellview2.setCurrentItem(minute);
            minute1 = minuteList.get(minute);
        }else{
            whellview1.setCurrentItem(0);
            hour1 = hourList.get(0);

            whellview2.setCurrentItem(0);
            minute1 = minuteList.get(0);
        }
    }

    /**
     * @param time "HH:mm"
     */
    public void setEndTime(String time) {
        if(!TextUtils.isEmpty(time)){
            String[] arr = time.split(":");
            int hour = Integer.parseInt(arr[0]);
            whellview3.setCurrentItem(hour);
            hour2 = hourList.get(hour);

            int minute = Integer.parseInt(arr[1]);
            whellview4.setCurrentItem(minute);
            minute2 = minuteList.get(minute);
        }else{
            whellview3.setCurrentItem(0);
            hour2 = hourList.get(0);

            whellview4.setCurrentItem(0);
            minute2 = minuteList.get(0);
        }
    }
}
