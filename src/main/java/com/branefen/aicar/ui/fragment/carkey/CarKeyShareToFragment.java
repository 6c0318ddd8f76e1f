/*
 * Collects an expiry date and a terms agreement for sharing the current car key, asks the server
 * for share data for that key, and passes the result to the ShareSDK WeChat platform as a
 * mini-program share. The header shows the key name, else the pair code, else a fixed default
 * label. The date picker writes year, month and day through onDateChanged, and the dialog's
 * confirm button commits them to the text and sets dateSelected. shareKey checks the date, the
 * checkbox, the key serial and the expiry in that order before sending the request, and the share
 * outcome is only logged.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.devices.CarKeyShareUrlGetEntity;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareUrlGetCallback;
import com.branefen.libble.manager.LockInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.yokeyword.fragmentation.ISupportActivity;

public class CarKeyShareToFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    private static final String TAG = CarKeyShareToFragment.class.getSimpleName();
    private TextView plateNumberText, timeText;
    private CheckBox agreeCheckBox;
    /**
     * month holds 1 to 12, unlike Calendar and DatePicker, which count from 0; the conversions
     * happen in loadToday, showDatePicker and onDateChanged.
     */
    int year, month, day;
    /**
     * Set by the first confirmed pick and never cleared, so shareKey may send once a date has been
     * confirmed.
     */
    boolean dateSelected = false;
    /**
     * Reused for every confirmation, so it is emptied before each new date is appended.
     */
    StringBuilder dateText = new StringBuilder();

    public static CarKeyShareToFragment newInstance() {
        Bundle args = new Bundle();
        CarKeyShareToFragment fragment = new CarKeyShareToFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carkey_share_to, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        view.findViewById(R.id.iv_common_back).setOnClickListener(this);

        view.findViewById(R.id.btn_share_to_friends).setOnClickListener(this);

        plateNumberText = view.findViewById(R.id.tv_share_to_plat_number);
        if (!TextUtils.isEmpty(LockInfo.getInstance().getKeyName())) {
            plateNumberText.setText(LockInfo.getInstance().getKeyName());
        } else {
            // Falls back from the key name to the pair code, then to a fixed label when both are
            // empty.
            plateNumberText.setText(TextUtils.isEmpty(LockInfo.getInstance().getPairCode()) ? "数字车钥匙" : LockInfo.getInstance().getPairCode());
        }

        timeText = view.findViewById(R.id.tv_share_to_time);
        timeText.setOnClickListener(this);

        agreeCheckBox = view.findViewById(R.id.cb_share_to);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // Starts unchecked so the user must tick the terms explicitly before sharing.
        agreeCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_common_back == id) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (R.id.tv_share_to_time == id) {
            showDatePicker();
        } else if (R.id.btn_share_to_friends == id) {
            shareKey();
        }
    }

    private void loadToday() {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to keep month in 1 to 12.
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    private void showDatePicker() {
        // Saves the confirmed values before loadToday overwrites them, so cancelling can restore
        // them; the picker therefore always opens on today, not on the previous pick.
        final int confirmedYear = year, confirmedMonth = month, confirmedDay = day;
        loadToday();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dateText.length() > 0) {
                    dateText.delete(0, dateText.length());
                }
                // For example, year 2030, month 3 and day 5 show as "2030年3月5日", without zero
                // padding.
                timeText.setText(dateText.append(year).append("年").append(month).append("月").append(day).append("日"));

                dateSelected = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Undoes any changes that onDateChanged made while the dialog was open.
                year = confirmedYear;
                month = confirmedMonth;
                day = confirmedDay;
                dialog.dismiss();
            }
        });
        // Covers dismissal by back press or outside touch, which does not go through the negative
        // button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                year = confirmedYear;
                month = confirmedMonth;
                day = confirmedDay;
            }
        });
        AlertDialog dialog = builder.create();

        View dialogView = View.inflate(getContext(), R.layout.layout_date_picker, null);
        DatePicker datePicker = dialogView.findViewById(R.id.datePicker);

        // DatePicker expects a 0-based month, so 1 is subtracted from the stored 1 to 12 value.
        datePicker.init(year, month - 1, day, this);
        dialog.setTitle("选择日期");
        dialog.setView(dialogView);
        dialog.show();

    }

    /**
     * Left empty on purpose: shareKey reads the checkbox state directly when it is needed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private void shareKey() {

        // Each failed check shows its own toast and stops before any network request is made.
        if (!dateSelected) {
            ToastHelper.showShortText("请设置有效期");
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            ToastHelper.showShortText("请阅读条款并勾选");
            return;
        }

        String lockSn = LockInfo.getInstance().getSn();
        if (TextUtils.isEmpty(lockSn)) {
            ToastHelper.showShortText("钥匙信息获取失败");
            return;
        }

        // Only the month is zero-padded: month 3 and day 5 give "-03-5", which the "dd" pattern in
        // isExpired still parses as day 5.
        String day_str = (day + "");
        String month_str = (month < 10 ? ("0" + month) : (month + ""));

        // Uses the end of the chosen day, so picking today stays valid until 23:59:59 tonight.
        String endTime = year + "-" + month_str + "-" + day_str + " " + "23:59:59";
        if (isExpired(endTime)) {
            ToastHelper.showShortText("有效期时间比当前时间早\n请重新选择有效时间.");
            return;
        }
        AccountManager.getInstance().requestCarKeyShareUrlGet(lockSn, endTime, new CarKeyShareUrlGetCallback() {
            @Override
            public void onCarKeyShareUrlGetSuccess(CarKeyShareUrlGetEntity data) {

                String description = data.getDescription();
                String imgeUrl = data.getImageUrl();
                String lockShareUrl = data.getShareUrl();
                String title = data.getTitle();
                String userName = data.getUserName();
                String webPageUrl = data.getWebPageUrl();

                LogUtils.d(TAG, new Object[]{"title=" + title + ",description=" + description + ",userName=" + userName + ",shareUrl=\n" + lockShareUrl + "\n,imageUrl=\n" + imgeUrl});

                // An empty share URL is treated as a failure, even though the request itself
                // succeeded.
                if (!TextUtils.isEmpty(lockShareUrl)) {
                    LogUtils.d(TAG, new Object[]{"车钥匙分享-----shareUrl----" + lockShareUrl});
                    ToastHelper.showShortText("获取数据成功,发送分享");
                    shareToWechat(imgeUrl, title, description, lockShareUrl, userName, webPageUrl);
                } else {
                    ToastHelper.showShortText("获取数据失败,请稍后");
                }
            }

            @Override
            public void onCarKeyShareUrlGetFailure(int errorCode, String errorMsg) {
                ToastHelper.showShortText("获取数据失败,请稍后");
            }
        });

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Fires on every scroll of the picker; the values become visible only when confirmed, and
        // a cancel restores the saved snapshot.
        this.year = year;
        this.month = monthOfYear + 1;
        this.day = dayOfMonth;
    }

    /**
     * 结束时间不晚于当前时间时返回 true
     */
    private boolean isExpired(String endTime) {

        LogUtils.v(TAG, new Object[]{"isStartTimeBeforeEndTime, endTime=" + endTime});

        // A parse failure is only printed and falls through to false, so the date counts as not
        // expired and sharing goes ahead.
        try {
            Date cDate = new Date();
            // The end time is read in the device's default time zone, the same clock that new
            // Date() compares against.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date eDate = df.parse(endTime);
            // An end time exactly equal to now counts as expired.
            if (cDate.getTime() >= eDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void shareToWechat(String imageUrl, String title, String description, String webPageUrl, String wxUserName, String wxPath) {
        // The platform is looked up by the WeChat friends name; the share call returns at once and
        // its outcome arrives later through shareListener.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

        Platform.ShareParams sp = new Platform.ShareParams();
        //微信
        sp.setTitle(title);
        sp.setText(description);
        // 微信小程序分享类型
        sp.setShareType(11);
        sp.setImageUrl(imageUrl);
        sp.setUrl(wxPath);
        sp.setWxUserName(wxUserName);
        sp.setWxPath(webPageUrl);
        sp.setWxMiniProgramType(HttpConst.WX_MINI_PROGRAM_TYPE);
        // The listener must be set before share so that this call's callbacks reach it.
        wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
        wechat.share(sp);
    }

    /**
     * Every callback only logs, so the user sees no on-screen feedback for completion, error or
     * cancel.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.i(TAG, new Object[]{"share onComplete() -- " + " code = " + i});
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.e(TAG, new Object[]{"share onError() -- " + " code = " + i
                    + "  , throwable = " + throwable.getMessage()});
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.w(TAG, new Object[]{"share onCancel() -- " + " code = " + i});
        }
    };

}
