/*
 * Lets the user pick a start and end time and asks the remote API for recorded clips from the
 * front camera and, when the device can switch, from camera "2". It shows the results in a
 * sticky-header grid, and tapping a clip starts playback. The API calls only start the work: the
 * clip list and the play address both arrive later as EventBus push messages handled in
 * onSysMessageEvent (reason 16 carries a media id, reason 17 a URL). Clip lists become FileItem
 * entries, are sorted, and are handed to mHandler, which appends them to the one fileItems list
 * shared by the adapter and the click listener. A click stores the clip's times and camera value
 * in fields, which the reason 17 handler later copies into the player intent.
 */
package com.branefen.aicar.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.views.RemoteFileTimePickerView;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListItemEntity;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.sort.FileSorter;
import com.mpaas.mas.adapter.api.MPTracker;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程录像（4G时间段回放）
 */

public class RemoteFileDateActivity extends AppCompatActivity implements View.OnClickListener, RemoteLookBackVideoListCallBack, RemoteLookBackVideoUrlCallBack {
    /**
     * Used both as the log tag and as the page name given to MobclickAgent in onResume and
     * onPause, so the start and end calls name the same page.
     */
    private String TAG = RemoteFileDateActivity.class.getSimpleName();

    private FileGridAdapter fileAdapter;
    private RemoteFileTimePickerView startTimePicker;
    private RemoteFileTimePickerView endTimePicker;

    /**
     * This instance is handed to the adapter and is only ever changed in place (clear, addAll,
     * sort), never reassigned, so the grid and the click listener always index the same data.
     */
    private List<FileItem> fileItems = new ArrayList<>();
    private RelativeLayout layoutFileList;
    private LinearLayout layoutDateSelect;
    /**
     * beginTime, endTime and operateValue are written when a clip is tapped and read when the
     * reason 17 push arrives; the local endTime in commitTimeRange shadows this field and does not
     * change it.
     */
    private String beginTime;
    private String endTime;
    private int operateValue;

    /**
     * A Handler built without a Looper binds to the thread creating the activity, which is the
     * main thread, so handleMessage can update the adapter directly.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (998 == msg.what) {
                LogUtils.i(TAG, "mHandler:SCAN_FINISHED");
                // Each camera's list is added to the same list object that was given to the adapter
                // and that the click listener indexes; commitTimeRange empties it for a new query.
                List<FileItem> fileList = (List<FileItem>) msg.obj;
                fileItems.addAll(fileList);
                // Sorting the whole merged list again, not just the new part, interleaves front
                // and rear camera clips that arrive as separate messages.
                Collections.sort(fileItems, FileSorter.getComparator(3));
                fileAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_file_date);
        initViews();

        // The check avoids registering the same subscriber twice with EventBus; onDestroy removes
        // the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        PushAgent.getInstance(this).onAppStart();
    }

    private void initViews() {
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.tv_common_title_name);
        textTitle.setText(R.string.public_file_tab_loop);
        textTitle.setOnClickListener(this);

        layoutDateSelect = findViewById(R.id.layout_remote_file_date);
        layoutFileList = findViewById(R.id.layout_remote_file_list);

        startTimePicker = findViewById(R.id.tpv_remote_file_date_start_time);
        endTimePicker = findViewById(R.id.tpv_remote_file_date_end_time);

        findViewById(R.id.btn_remote_file_date_commit).setOnClickListener(this);
        findViewById(R.id.btn_remote_file_date_select).setOnClickListener(this);

        // The screen opens on the time pickers; the list panel becomes visible only when
        // refreshRemoteFileList receives at least one clip.
        layoutDateSelect.setVisibility(View.VISIBLE);
        layoutFileList.setVisibility(View.GONE);

        StickyGridHeadersGridView stickyGridView = (StickyGridHeadersGridView) findViewById(R.id.gv_remote_file_date);
        stickyGridView.setOnItemClickListener(new FileItemClickListener());
        fileAdapter = new FileGridAdapter(this, fileItems, false);
        fileAdapter.setSelectMode(false);
        stickyGridView.setAdapter(fileAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG); //统计页面

        try {
            MPTracker.onActivityResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

        MPTracker.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                finish();
                break;

            case R.id.btn_remote_file_date_commit:
                commitTimeRange();
                break;

            case R.id.btn_remote_file_date_select:
                showSelectPanel();
                break;

            default:
                break;
        }
    }

    private void commitTimeRange() {
        LogUtils.v(TAG, "doBtnCommit");
        LoadingDialog.getInstance().showLoadingDialogHideMeg();
        // The grid is emptied before the range is checked, so even a rejected range clears earlier
        // results.
        fileItems.clear();
        fileAdapter.notifyDataSetChanged();

        String startTime = startTimePicker.getSelectDate();
        String endTime = endTimePicker.getSelectDate();
        LogUtils.v(TAG, "doBtnCommit,startTime=" + startTime + ",endTime" + endTime);

        // The helper returns true when the order is wrong, for example identical start and end
        // times, which closes the dialog and shows the toast without sending any request.
        if (isStartTimeBeforeEndTime(startTime, endTime)) {
            LoadingDialog.getInstance().closeLoadingDialog();
            ToastHelper.showShortText("开始时间须比结束时间早\n请重新选择时间周期.");
            return;
        }
        //查询前摄像头录像
        String cameraId = BindDevicesManager.getInstance().getCameraFront();
        // Success only logs the media id; the clip list itself comes later through a reason 16
        // push. Each request has its own failure callback, so two failing cameras show the tip
        // twice.
        RemoteApiManager.getInstance().getRemoteLookBackList3(startTime, endTime, cameraId,
                new RemoteLookBackListCallBack() {

                    @Override
                    public void onRemoteLookBackListSuccess(String mediaId) {
                        LogUtils.v(TAG, "onRemoteLookBackListSuccess,mediaId=" + mediaId);
                    }

                    @Override
                    public void onRemoteLookBackListFailure(int errCode, String errMsg) {
                        LogUtils.v(TAG, "onRemoteLookBackListFailure,errorMsg=" + errMsg);
                        LoadingDialog.getInstance().closeLoadingDialog();
                        showQueryFailTip();
                    }
                });
        // The rear camera is queried with the fixed id "2" and only when the bound device reports
        // that it can switch cameras.
        if (BindDevicesManager.getInstance().isCurDeviceCanSwitchCamera()) {
        //查询后摄像头录像
        RemoteApiManager.getInstance().getRemoteLookBackList3(startTime, endTime, "2",
                new RemoteLookBackListCallBack() {

                    @Override
                    public void onRemoteLookBackListSuccess(String mediaId) {
                        LogUtils.v(TAG, "onRemoteLookBackListSuccess,mediaId=" + mediaId);
                    }

                    @Override
                    public void onRemoteLookBackListFailure(int errCode, String errMsg) {
                        LogUtils.v(TAG, "onRemoteLookBackListFailure,errorMsg=" + errMsg);
                        LoadingDialog.getInstance().closeLoadingDialog();
                        showQueryFailTip();
                    }
                });
        }
    }

    /**
     * 如果开始时间不早于结束时间，返回true
     */
    public boolean isStartTimeBeforeEndTime(String startTime, String endTime) {
        LogUtils.v(TAG, "isStartTimeBeforeEndTime,startTime=" + startTime + ",endTime=" + endTime);

        // Both strings are parsed as yyyy-MM-dd HH:mm:ss, and the result is true when start is the
        // same as or later than end. If either string fails to parse, the result stays false, so
        // the caller goes ahead with the query.
        boolean bResult = false;
        Date startDate;
        Date endDate;
        try {
            SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            startDate = simpleFormatter.parse(startTime);
            endDate = simpleFormatter.parse(endTime);

            if (startDate.getTime() >= endDate.getTime()) {
                bResult = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bResult;
    }

    private void showSelectPanel() {
        LogUtils.v(TAG, "doBtnSelect");
        // Only the panels are swapped; the old list stays in memory until the next commit clears
        // it.
        layoutFileList.setVisibility(View.GONE);
        layoutDateSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered on the main thread, so dialogs can be closed and activities started here directly.
     * Report reasons other than 16 and 17 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessageEvent(PushJlySysMsgBean event) {
        LogUtils.v(TAG, "onRecvVideoPlayMsg:" + event.getReportReason());
        // 视频列表上报
        if (event.getReportReason() == 16) {
            // A push without a media id ends the wait with the failure tip instead of requesting a
            // list.
            if (!TextUtils.isEmpty(event.getMediaId())) {
                RemoteApiManager.getInstance().getRemoteLookBackVideoList(event.getMediaId(), this);
            } else {
                LoadingDialog.getInstance().closeLoadingDialog();
                showQueryFailTip();
            }
            return;
        }

        // 视频播放地址上报
        if (event.getReportReason() == 17) {
            LoadingDialog.getInstance().closeLoadingDialog();
            // The URL comes from the push, while the camera and times come from the fields saved
            // at the last tap. If the player is already on top of the stack, SINGLE_TOP hands it
            // this intent through onNewIntent instead of creating another instance.
            Intent intent = new Intent(this, UrlVideoBrowActivity.class);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, event.getUrl());
            intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, 2);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_CAMERA_ID, String.valueOf(operateValue));
            intent.putExtra(UrlVideoBrowActivity.EXTRA_BEGIN_TIME, beginTime);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_END_TIME, endTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        }

    }

    @Override
    public void onRemoteLookBackVideoUrlSuccess(String data) {
        // Success only confirms the request; the loading dialog stays open until the reason 17
        // push delivers the address.
        LogUtils.v(TAG, "onRemoteLookBackVideoUrlSuccess");
        ToastHelper.showShortText("请求播放链接成功啦\n请稍等一下");
    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int errCode, String errMsg) {
        LogUtils.v(TAG, "onRemoteLookBackVideoUrlFailure,errorMsg=" + errMsg);
        LoadingDialog.getInstance().closeLoadingDialog();
        ToastHelper.showShortText("请求播放链接失败\n请稍后再试吧");
    }

    @Override
    public void onRemoteLookBackVideoListSuccess(RemoteLookBackListAPIEntity data) {
        LogUtils.v(TAG, "onRemoteLookBackVideoListSuccess");

        // Moved onto the UI thread because the body closes the dialog and changes views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.getInstance().closeLoadingDialog();

                // A null response or list ends the wait with the no-video tip; an empty list
                // reaches refreshRemoteFileList, which shows the same tip.
                if (data == null || data.getFileList() == null) {
                    showNoVideoTip();
                    return;
                }

                List<FileItem> items = new ArrayList<FileItem>();
                for (RemoteLookBackListItemEntity item : data.getFileList()) {
                    if (item == null) {
                        continue;
                    }

                    // Only the digits of the begin time are kept: a value shaped like yyyy-MM-dd
                    // HH:mm:ss leaves 14 digits, which serve as the item id, the millisecond
                    // source and the base of the ".mp4" name.
                    String strLocalFilePath = item.getBeginTime().replaceAll("[^0-9]", "");
                    FileItem fileItem = new FileItem(strLocalFilePath, false);
                    fileItem.type = 2;
                    fileItem.time = parseTimeToMillis(strLocalFilePath);
                    fileItem.path = "/";
                    fileItem.name = strLocalFilePath + ".mp4";
                    // The unmodified begin and end strings are kept because the click listener
                    // sends them back to request the play URL.
                    fileItem.beginTime = item.getBeginTime();
                    fileItem.endTime = item.getEndTime();
                    fileItem.remote = true;
                    fileItem.selected = false;
                    // The item's operate value is later passed as the camera id in both the URL
                    // request and the player intent.
                    fileItem.operateValue = item.getOperateValue();
                    items.add(fileItem);
                }

                refreshRemoteFileList(items);
            }
        });
    }

    @Override
    public void onRemoteLookBackVideoListFailure(int errCode, String errMsg) {
        LogUtils.v(TAG, "onRemoteLookBackVideoListFailure,errorMsg=" + errMsg);

        // Ends the wait for the list with the generic failure tip.
        LoadingDialog.getInstance().closeLoadingDialog();
        showQueryFailTip();
    }

    private long parseTimeToMillis(String time) {
        // Returns 0 for empty input, for anything that is not exactly 14 digits after stripping
        // (for example "12:30" gives 4 digits), and for a parse error. Otherwise the string is
        // read as yyyyMMddHHmmss in the default time zone.
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long milliseconds = 0;
        try {
            String dateTime = time.replaceAll("[^0-9]", "");
            if (dateTime.length() != 14) {
                return 0;
            }

            // Splitting at 8 and joining again rebuilds the same 14 digits, so the parse sees the
            // full string.
            String dateStr = dateTime.substring(0, 8);
            String timeStr = dateTime.substring(8, 14);
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = simpleFormat.parse(dateStr + timeStr);
            milliseconds = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return milliseconds;
    }

    /**
     * The parameter shadows the field, so the sorting below affects only the new batch; it joins
     * the shared list in the handler.
     */
    private void refreshRemoteFileList(List<FileItem> fileItems) {
        LogUtils.v(TAG, "refreshRemoteFileList");
        // With no clips the picker panel stays visible, so the user can choose another range at
        // once.
        if (fileItems == null || fileItems.size() <= 0) {
            showNoVideoTip();
            return;
        }

        layoutFileList.setVisibility(View.VISIBLE);
        layoutDateSelect.setVisibility(View.GONE);

        // Sorting and header ids are applied to the local list before it is posted, and the
        // handler then adds it to fileItems.
        Collections.sort(fileItems, FileSorter.getComparator(3));
        FileSorter.sortList(fileItems);

        // What value 998 is the code handleMessage checks before appending this batch.
        Message msg = mHandler.obtainMessage(998, fileItems);
        mHandler.sendMessage(msg);
    }


    /**
     * Shown when a query succeeded but returned no clips, unlike showQueryFailTip, which covers
     * errors.
     */
    private void showNoVideoTip() {
        ToastHelper.showLongText((CharSequence) "没有查到视频数据\n请重新选择时间周期.");
    }

    private void showQueryFailTip() {
        ToastHelper.showLongText((CharSequence) "查询视频数据失败\n请稍后重试.");
    }

    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Positions outside the shared list are ignored, for example a tap on a grid that was
            // just cleared by a new commit.
            if (position < 0 || position >= fileItems.size()) {
                return;
            }

            FileItem fileItem = fileItems.get(position);
            if (fileItem.dir) {// 忽略目录
                return;
            }
            Intent intent = new Intent(RemoteFileDateActivity.this, UrlVideoBrowActivity.class);
            startActivity(intent);
            // The times and camera are saved because the play URL arrives later by push, and the
            // reason 17 handler needs them for the player intent.
            beginTime = fileItem.beginTime;
            endTime = fileItem.endTime;
            operateValue = fileItem.operateValue;
            LoadingDialog.getInstance().showLoadingDialogHideMeg();
            // The first argument is the fixed value "1", and the camera value goes as a string.
            // Results come back to this activity's URL callbacks and then through a reason 17
            // push.
            RemoteApiManager.getInstance().getRemoteLookBackVideoUrl2("1", fileItem.beginTime,
                    fileItem.endTime, String.valueOf(operateValue), RemoteFileDateActivity.this);
        }
    }
}
