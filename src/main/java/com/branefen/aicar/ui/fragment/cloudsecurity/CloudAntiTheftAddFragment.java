/*
 * Edits one cloud anti-theft schedule, made of a start time, an end time and the days of the week,
 * and either saves it or deletes it through AccountManager. readArguments seeds the fields from
 * the arguments and bindViews pushes them into the views. initAdapters builds the preset list and
 * the day list, and applyDayOfWeek marks whichever entries match the incoming day string. The
 * bottom popup lets the user change those marks in place. onClick turns the marks into a day
 * string with buildDayOfWeek, sends the request, and on success hands a result Bundle back with
 * setFragmentResult(-1, ...) and navigates back.
 */
package com.branefen.aicar.ui.fragment.cloudsecurity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.AntiTheftPeriodAdapter;
import com.branefen.aicar.model.NamedFlag;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.TimePickerView;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityDeleteCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySaveCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 云视频防盗，添加参数设置Fragment
 */
public class CloudAntiTheftAddFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = CloudAntiTheftAddFragment.class.getSimpleName();
    private View rootView;
    private Context context;
    private Button cancelButton;
    private TimePickerView timePickerView;
    private RelativeLayout periodLayout;
    private TextView periodText;
    private PopupWindow periodPopup;
    private View popupView;
    private ListView periodListView;
    private ListView daySettingListView;
    private AntiTheftPeriodAdapter presetAdapter;
    private AntiTheftPeriodAdapter dayAdapter;

    /**
     * Four period choices in a fixed order: every day, Monday to Friday, weekend, custom.
     * applyDayOfWeek, the popup and buildDayOfWeek all address them by index 0 to 3.
     */
    private List<NamedFlag> presetItems = new ArrayList<>();
    /**
     * Seven day entries where index i stands for day number i+1 in the comma-separated day string,
     * so index 0 is day 1.
     */
    private List<NamedFlag> dayItems = new ArrayList<>();
    /**
     * Identifier of an existing saved setting. An empty value means a new setting: the delete
     * button is hidden and the empty value is passed to the save call as is.
     */
    private String group = "";
    private String startTime = "00:00";
    private String endTime = "00:00";
    private String dayOfWeek = "1,2,3,4,5";
    /**
     * Written only by applyDayOfWeek, which only ever sets entries to 1 and never clears them.
     */
    private int[] dayFlags = new int[] {0, 0, 0, 0, 0, 0, 0};


    /**
     * The bundle may carry CS_Group, CS_StartTime, CS_EndTime and CS_DayOfWeek. Null arguments
     * make readArguments fall back to its defaults.
     */
    public static CloudAntiTheftAddFragment newInstance(Bundle args) {
        CloudAntiTheftAddFragment fragment = new CloudAntiTheftAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cloud_anti_theft_add, container, false);
        context = getContext();
        // Order matters here. readArguments must precede bindViews, which reads group and the two
        // times. initAdapters must precede applyDayOfWeek, which indexes both lists and writes
        // periodText.
        readArguments(this.getArguments());
        bindViews(rootView);
        initAdapters();
        applyDayOfWeek(dayOfWeek);
        return rootView;
    }

    private void readArguments(Bundle args) {

        // When a bundle is present, every field takes its bundle value even if the key is absent,
        // so a missing key yields null. applyDayOfWeek treats a null day string like an empty one
        // and marks nothing.
        if (null != args) {
            group = args.getString("CS_Group");
            startTime = args.getString("CS_StartTime");
            endTime = args.getString("CS_EndTime");
            dayOfWeek = args.getString("CS_DayOfWeek");
        } else {
            group = "";
            startTime = "00:00";
            endTime = "00:00";
            dayOfWeek = "1,2,3,4,5,6,7";
        }
    }

    private void bindViews(View rootView) {

        rootView.findViewById(R.id.iv_back_cloud_anti_theft).setOnClickListener(this);
        rootView.findViewById(R.id.tv_back_cloud_anti_theft).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_anti_theft).setOnClickListener(this);

        cancelButton = rootView.findViewById(R.id.btn_cancel_anti_theft);
        cancelButton.setOnClickListener(this);
        // Delete is offered only when an existing group was passed in, that is, when editing
        // rather than adding.
        if (TextUtils.isEmpty(group)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        timePickerView = rootView.findViewById(R.id.timePickerView);
        timePickerView.setStartTime(startTime);
        timePickerView.setEndTime(endTime);

        periodLayout = rootView.findViewById(R.id.rl_cloud_anti_theft_period);
        // Each tap inflates and shows a brand-new popup; see showPeriodPopup.
        periodLayout.setOnClickListener( view -> {
            onPeriodClick(view);
        });

        periodText = rootView.findViewById(R.id.tv_cloud_anti_theft_period);
    }

    private void onPeriodClick(View view) {

        showPeriodPopup();
    }

    private void initAdapters() {

        // The insertion order must match the preset indexes used in applyDayOfWeek, the popup
        // handler and buildDayOfWeek.
        for (int i = 0; i < 4; i++) {
            NamedFlag item = new NamedFlag();
            if (0 == i) {
                item.name = context.getResources().getString(R.string.public_cloud_anti_theft_period_every_day);
            } else if (1 == i) {
                item.name = context.getResources().getString(R.string.public_cloud_anti_theft_period_mon_fri);
            } else if (2 == i) {
                item.name = context.getResources().getString(R.string.public_week_weekend);
            } else if (3 == i) {
                item.name = context.getResources().getString(R.string.public_cloud_anti_theft_period_custom);
            }

            presetItems.add(item);
        }
        presetAdapter = new AntiTheftPeriodAdapter(context, presetItems, false);

        for (int i = 0; i <= 6; i++) {
            NamedFlag item = new NamedFlag();
            if (0 == i) {
                item.name = context.getResources().getString(R.string.public_week_monday);
            } else if (1 == i) {
                item.name = context.getResources().getString(R.string.public_week_tuesday);
            } else if (2 == i) {
                item.name = context.getResources().getString(R.string.public_week_wednesday);
            } else if (3 == i) {
                item.name = context.getResources().getString(R.string.public_week_thursday);
            } else if (4 == i) {
                item.name = context.getResources().getString(R.string.public_week_friday);
            } else if (5 == i) {
                item.name = context.getResources().getString(R.string.public_week_saturday);
            } else if (6 == i) {
                item.name = context.getResources().getString(R.string.public_week_sunday);
            }

            dayItems.add(item);
        }
        dayAdapter = new AntiTheftPeriodAdapter(context, dayItems, true);
    }

    /**
     * Parses the day string into dayFlags, enables the matching preset (and the matching day items
     * for custom), and writes the label. For example, "1,3,6" gives flags {1,0,1,0,0,1,0}. No
     * preset matches, so custom is enabled, days 0, 2 and 5 are marked, and the label is their
     * names, each preceded by a space.
     */
    private void applyDayOfWeek(String days) {

        if (!TextUtils.isEmpty(days)) {
            String dayList[] = days.split(",");
            for (String d : dayList) {
                int n = Integer.parseInt(d);
                // Numbers outside 1..7, such as 0 or 8, are skipped. Each token must still parse
                // as an integer.
                if (n <= 0 || n > 7) {
                    continue;
                }
                dayFlags[n - 1] = 1;
            }
            // Only exact patterns map to presets: all seven is every day, the first five alone is
            // Mon–Fri, the last two alone is the weekend. Any other set, such as "1,6", falls to
            // custom.
            if (dayFlags[0] == 1 && dayFlags[1] == 1 && dayFlags[2] == 1 && dayFlags[3] == 1 && dayFlags[4] == 1 && dayFlags[5] == 1 && dayFlags[6] == 1) {
                presetItems.get(0).enabled = true;
                periodText.setText(presetItems.get(0).name);
            } else if (dayFlags[0] == 1 && dayFlags[1] == 1 && dayFlags[2] == 1 && dayFlags[3] == 1 && dayFlags[4] == 1 && dayFlags[5] == 0 && dayFlags[6] == 0) {
                presetItems.get(1).enabled = true;
                periodText.setText(presetItems.get(1).name);
            } else if (dayFlags[0] == 0 && dayFlags[1] == 0 && dayFlags[2] == 0 && dayFlags[3] == 0 && dayFlags[4] == 0 && dayFlags[5] == 1 && dayFlags[6] == 1) {
                presetItems.get(2).enabled = true;
                periodText.setText(presetItems.get(2).name);
            } else {
                presetItems.get(3).enabled = true;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    if (dayFlags[i] == 1) {
                        dayItems.get(i).enabled = true;
                        builder.append(" ").append(dayItems.get(i).name);
                    }
                }
                periodText.setText(builder);
                dayAdapter.notifyDataSetChanged();
            }
            // Both adapters are notified so the lists shown later in the popup reflect the enabled
            // flags set here.
            presetAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A fresh popup view is inflated on every call but bound to the shared adapters, so selections
     * live in presetItems and dayItems and survive across openings. Choices are written into the
     * lists and periodText at tap time, not when OK is pressed.
     */
    public void showPeriodPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_anti_theft_period_set_popwindows, null);

        LinearLayout settingLayout = popupView.findViewById(R.id.ly_anti_theft_period_setting);
        periodListView = popupView.findViewById(R.id.lv_anti_theft_period);
        periodListView.setAdapter(presetAdapter);
        periodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Presets are single-choice: every flag is cleared, then only the tapped one is
                // set.
                for (NamedFlag item : presetItems) {
                    item.enabled = false;
                }
                presetItems.get(position).enabled = true;
                presetAdapter.notifyDataSetChanged();

                // The first three presets close the popup at once and show their name. Custom
                // swaps the preset list for the day list inside the same popup. Choosing a preset
                // leaves the day flags untouched; buildDayOfWeek checks presets first, so those
                // flags are then ignored.
                if (position < 3) {
                    popupView = null;
                    periodPopup.dismiss();
                    periodText.setText(presetItems.get(position).name);
                } else {
                    periodListView.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        daySettingListView = popupView.findViewById(R.id.lv_anti_theft_period_setting);
        daySettingListView.setAdapter(dayAdapter);
        daySettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles one day, then rebuilds the label from every enabled day in list order,
                // each prefixed by a space. With no day enabled the label becomes empty.
                dayItems.get(position).enabled = !dayItems.get(position).enabled;
                dayAdapter.notifyDataSetChanged();

                String days = "";
                for (NamedFlag item : dayItems) {
                    if (item.enabled) {
                        days += " " + item.name;
                    }
                }
                periodText.setText(days);
            }
        });

        // Cancel and OK below do the same thing: both only dismiss and drop the popup references,
        // because the selection has already been applied.
        TextView cancel = popupView.findViewById(R.id.tv_anti_theft_period_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodPopup.dismiss();
                periodPopup = null;
                popupView = null;
            }
        });

        TextView ok = popupView.findViewById(R.id.tv_anti_theft_period_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodPopup.dismiss();
                periodPopup = null;
                popupView = null;
            }
        });

        // Created non-focusable, then made focusable before showing. The background drawable
        // together with setOutsideTouchable lets a touch outside the popup close it.
        periodPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Dims the activity window to half opacity while the popup is up. The dismiss listener
        // below restores it to 1.
        setWindowAlpha(getActivity(), 0.5f);
        periodPopup.setBackgroundDrawable(new BitmapDrawable());
        periodPopup.setOutsideTouchable(true);
        periodPopup.setFocusable(true);
        periodPopup.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        periodPopup.showAtLocation(periodLayout, Gravity.BOTTOM, 0, 0);
        //关闭事件
        periodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               setWindowAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * 设置屏幕透明度
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        // An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value adds it. The modified
        // attributes take effect only through the final setAttributes call.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        if (R.id.iv_back_cloud_anti_theft == v.getId() || R.id.tv_back_cloud_anti_theft == v.getId()) {
            if (null != getActivity()) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (R.id.btn_add_anti_theft == v.getId()) {             //点击确定按钮,保存防盗设置
            // An empty string means no preset and no custom day is chosen, so the save is refused
            // with a toast.
            String daysStr = buildDayOfWeek();
            if (TextUtils.isEmpty(daysStr)) {
                ToastHelper.showShortText("请选择防盗周期.");
                return;
            }
            // The times are read from the picker rather than the startTime/endTime fields, so the
            // picker's current values are what get saved. group is empty for a new setting.
            saveCloudSecurity2(timePickerView.getStartTime(), timePickerView.getEndTime(), daysStr, group);
        } else if (R.id.btn_cancel_anti_theft == v.getId()) {        //点击取消按钮，删除防盗设置
            deleteCloudSecurity2(group);
        }
    }

    /**
     * 保存防盗设置
     */
    private void saveCloudSecurity2(String startTime, String endTime, String dayOfWeek, String group) {
        AccountManager.getInstance().saveCloudSecurity(startTime, endTime, dayOfWeek, group, new CloudSecuritySaveCallBack() {
            @Override
            public void onRequestCloudSecuritySaveSuccess(String id) {
                // The success handler switches to the UI thread before setting the result and
                // navigating back.
                getActivity().runOnUiThread(()-> {
                    returnResult(startTime, endTime, dayOfWeek, id);
                });
            }

            // Returns the id reported by the save call under CS_Group, together with the saved
            // values, tagged with action "add". The -1 result code is the value
            // CloudAntiTheftFragment checks for.
            private void returnResult(String startTime, String endTime, String dayOfWeek, String group) {
                Bundle result = new Bundle();
                result.putString("action", "add");
                result.putString("CS_StartTime", startTime);
                result.putString("CS_EndTime", endTime);
                result.putString("CS_DayOfWeek", dayOfWeek);
                result.putString("CS_Group", group);
                setFragmentResult(-1, result);
                if (null != getActivity()) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
            }

            // On failure the server's message is shown and the page stays open.
            @Override
            public void onRequestCloudSecuritySaveFailure(int errorCode, String errorMsg) {
                ToastHelper.showShortText(errorMsg);
            }
        }, this);
    }

    /**
     * 删除防盗设置
     */
    private void deleteCloudSecurity2(String group) {
        // On success, returns action "delete" with the group and navigates back. On failure, shows
        // a toast with the error and stays on the page.
        AccountManager.getInstance().deleteCloudSecurity(group, new CloudSecurityDeleteCallBack() {
            @Override
            public void onRequestCloudSecurityDeleteSuccess() {
                Bundle result = new Bundle();
                result.putString("action", "delete");
                result.putString("CS_Group", group);
                setFragmentResult(-1, result);
                if (null != getActivity()) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
            }

            @Override
            public void onRequestCloudSecurityDeleteFailure(int errorCode, String errorMsg) {
                ToastHelper.showShortText("删除失败," + errorMsg);
            }
        }, this);
    }


    /**
     * An enabled preset takes priority over the day flags. Otherwise the 1-based numbers of the
     * enabled days are joined: Monday, Wednesday and Saturday give "1,3,6,", and the trailing
     * comma is trimmed to "1,3,6". With no day enabled the result is "".
     */
    private String buildDayOfWeek() {
        String dayOfWeek = "";
        if (presetItems.get(0).enabled) {           //每天
            dayOfWeek = "1,2,3,4,5,6,7";
        } else if (presetItems.get(1).enabled) {    //周一到周五
            dayOfWeek = "1,2,3,4,5";
        } else if (presetItems.get(2).enabled) {    //周六到周日
            dayOfWeek = "6,7";
        } else {
            boolean checked = false;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (dayItems.get(i).enabled) {
                    builder.append(i + 1).append(",");
                    checked = true;
                }
            }
            if (checked) {
                dayOfWeek = builder.substring(0, builder.length() - 1);
            }
        }
        return dayOfWeek;
    }

    /**
     * Page analytics start here and are paired with onPageEnd in onPause, using TAG as the page
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
