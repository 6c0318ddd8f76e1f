/*
 * Shows the memory card's total, used and free space and lets the user format the card. Creating
 * the view wires the widgets and shows zeros, then asks LyService for status and reads the <Total>
 * and <Value> tags from the reply. Every size update goes through updateStorage, which posts
 * refreshSdcardInfo to the shared handler so views change on that handler's thread. Updates come
 * from that reply, from onSdcardSize or from the memory-info callbacks. Formatting runs in order:
 * a confirm dialog, a blocking progress dialog, and a settings request whose <Value> decides the
 * outcome. For value 1 a second request follows, and a <Status> of 0 in its reply starts a fresh
 * status fetch.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.StatusParser;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.http.entity.remote.DriverMemoryInfoAPIEntity;
import com.branefen.libaccount.http.inface.dvr4G.DriverMemoryInfoCallBack;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import me.yokeyword.fragmentation.ISupportActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class HCSettingSdcardFragment extends BaseFragment implements View.OnClickListener,DriverMemoryInfoCallBack, DeviceStatusListener {
    private static final String TAG = HCSettingSdcardFragment.class.getSimpleName();
    private View rootView;
    private ImageView backButton;
    private TextView titleView;
    private TextView sizeValueView;
    private TextView useValueView;
    private TextView leftValueView;
    private SeekBar progressBar;
    private Button formatButton;
    /**
     * No-argument Handler, so posts run on the looper of the thread that constructs the fragment;
     * updateStorage and onSdcardSize route every view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Confirm dialog for formatting, built on the first format click and reused on later clicks.
     */
    private GlDialog formatDialog;
    /**
     * Built on first use by showFormatProgress and closed only through dismissProgress.
     */
    private ProgressDialog progressDialog;
    private String serviceNumber = "53810512988";

    public static HCSettingSdcardFragment newInstance() {
        Bundle args = new Bundle();
        HCSettingSdcardFragment fragment = new HCSettingSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against a
        // container here.
        rootView = inflater.inflate(R.layout.layout_hc_setting_sdcard_fragment, null);
        // Order matters: initViews must assign the view fields before fetchSdcardInfo's reply can
        // reach refreshSdcardInfo.
        initViews();
        fetchSdcardInfo();
        return rootView;
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_sdcard_title);
        titleView.setOnClickListener(this);

        progressBar = (SeekBar) rootView.findViewById(R.id.settings_sdcard_progressbar);
        // The SeekBar only displays usage; disabling it stops the user from dragging it.
        progressBar.setEnabled(false);
        sizeValueView = (TextView) rootView.findViewById(R.id.settings_sdcard_size_value);
        useValueView = (TextView) rootView.findViewById(R.id.settings_video_sdcard_use);
        leftValueView = (TextView) rootView.findViewById(R.id.settings_video_sdcard_left);

        formatButton = (Button) rootView.findViewById(R.id.settings_sdcard_format);
        formatButton.setOnClickListener(this);
        // Connection state is read once here, so the format button's enabled state reflects the
        // connection as of view creation.
        boolean isConnected = DeviceConnectionManager.getInstance().isConnected();
        formatButton.setEnabled(isConnected);
        // Shows the 0GB placeholders until a real size arrives.
        updateStorage(0,0);
    }

    /**
     * Requests device status and turns <Total> and <Value> into a size update. An empty total is
     * reported as 0 and 0; otherwise both strings are parsed as longs, the second being used as
     * the free amount.
     */
    private void fetchSdcardInfo() {
        LyService.getInstance().getStatusAsync(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.d(TAG, "getSDCard, result=" + result);
                String szTotal = StatusParser.extractBetween(result, "<Total>", "</Total>");
                String szFree = StatusParser.extractBetween(result, "<Value>", "</Value>");
                if(szTotal.isEmpty()) {
                    updateStorage(0,0);
                } else {
                    long totalMemory = Long.parseLong(szTotal);
                    long lefeMemory = Long.parseLong(szFree);
                    // updateStorage posts to the handler, so this network callback never touches
                    // the views itself.
                    updateStorage(totalMemory,
                            lefeMemory);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics times the page only while it is visible.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Sets the bar to the used share in percent. The integer divisions by 8, 1024 and 1024 run
     * before the cast to float, so both values are truncated to whole units of 8*1024*1024 first.
     * Example: total 83886080 and left 41943040 give 10 and 5 units, so progress is 5 / 10 * 100 =
     * 50. A total of zero or less sets 0.
     */
    private void updateProgress(long total, long left ) {
        if (total > 0) {
            float totalGB = (float) (total / 8 / 1024 / 1024);
            float progressGB = (float) ((total - left) / 8 / 1024 / 1024);
            progressBar.setProgress((int) (progressGB / totalGB * 100));
        } else {
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both leave the page through the hosting activity.
        if (R.id.iv_common_back == v.getId() || R.id.tv_common_title_name == v.getId()) {
            if (getActivity() != null) {
                ((ISupportActivity)getActivity()).onBackPressed();
            }
        } else if(R.id.settings_sdcard_format == v.getId()) {
            AnalyticsCollector.getInstance().trackEvent("wifi_settings_sdcard_format");
            // Built once; its confirm button calls onFormatConfirmed, and cancel or a touch
            // outside just closes it.
            if(formatDialog == null) {
                formatDialog = new GlDialog.Builder(getContext())
                        .setTitleHidden(true)
                        .setMessage(R.string.public_format_sdcard)
                        .setNegativeButton(R.string.public_menu_cancel, null)
                        .setPositiveButton(R.string.public_menu_confirm, this::onFormatConfirmed)
                        .setCanceledOnTouchOutside(true)
                        .buildConfirmDialog();
            }
            formatDialog.show();
        }
    }

    /**
     * Shows the progress dialog first, then asks for settings. Every branch below ends in
     * dismissProgress, so the dialog closes whatever the reply.
     */
    private void onFormatConfirmed(DialogInterface dialog, int which) {
        showFormatProgress();
        LyService.getInstance().getSettingsAsync(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted to the UI thread because this callback may arrive on another
                // thread.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortResId(R.string.public_nosdcard);
                    }
                });
                dismissProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.d(TAG, "getSDCard, result=" + result);
                String value = StatusParser.extractBetween(result, "<Value>", "</Value>");
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Value 1 means go ahead: a second request is sent and its <Status>
                        // decides success. Value 0 and any unrecognised value show the no-card
                        // message, and value 3 shows the card-error message.
                        if (value.equals("1")) {
                            LyService.getInstance().queryParamAsync(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    dismissProgress();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String result = response.body().string();
                                    LogUtils.d(TAG, "formatSDCard, result=" + result);
                                    String status = StatusParser.extractBetween(result, "<Status>", "</Status>");
                                    // Status 0 reloads the sizes so the display matches the
                                    // formatted card; any other status only closes the dialog.
                                    if (status.equals("0")) {
                                        fetchSdcardInfo();
                                    }
                                    dismissProgress();
                                }
                            });
                        } else if (value.equals("0")) {
                            ToastHelper.showShortResId(R.string.public_nosdcard);
                            dismissProgress();
                        } else if (value.equals("3")) {
                            ToastHelper.showShortResId(R.string.public_sdcard_error);
                            dismissProgress();
                        } else {
                            ToastHelper.showShortResId(R.string.public_nosdcard);
                            dismissProgress();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDriverMemoryInfoSuccess(DriverMemoryInfoAPIEntity driverMemoryInfoAPIEntity) {
        // A missing entity or total resets the display to zeros; otherwise the entity is shown on
        // the UI thread.
        if (driverMemoryInfoAPIEntity == null || driverMemoryInfoAPIEntity.getTotalMemory() == null){
            updateStorage(0,0);
        } else {
            getActivity().runOnUiThread(() -> {
                showMemoryInfo(driverMemoryInfoAPIEntity);
            });
        }
    }
    /**
     * Fills the views straight from the entity instead of through refreshSdcardInfo; here used
     * space comes from the entity's own field rather than total minus free.
     */
    private void showMemoryInfo(DriverMemoryInfoAPIEntity driver){
        updateProgress(driver.getTotalMemory().longValue(), driver.getSurplusMemory().longValue());
        String formatTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), Formatter.formatFileSize(getContext(), driver.getTotalMemory().longValue()));
        String formatLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), Formatter.formatFileSize(getContext(), driver.getSurplusMemory().longValue()));
        String formatUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), Formatter.formatFileSize(getContext(), driver.getUsedMemory().longValue()));
        sizeValueView.setText(formatTotal);
        leftValueView.setText(formatLeft);
        useValueView.setText(formatUse);
    }

    private void showFormatProgress() {
        if (progressDialog == null) {
            // Not cancelable, so it stays up until dismissProgress runs.
            progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
            progressDialog.setMessage(getString(R.string.public_settings_sdcard_format));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Callable from any thread because the dismissal is posted to the UI thread; requireActivity
     * throws IllegalStateException once the fragment is no longer attached to an activity.
     */
    private void dismissProgress() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDriverMemoryInfoFailure(int status, String msg) {
        // A failed memory-info request shows zeros.
        updateStorage(0,0);
    }

    @Override
    public void onEdogMode(int i) {

    }

    @Override
    public void onAutoSleepTime(int i) {

    }

    @Override
    public void onMobileState(boolean b, boolean b1, boolean b2, int i, long l) {

    }

    @Override
    public void onMobileInfo(String s, String s1, String s2) {

    }

    @Override
    public void onSoftApConfig(String s, String s1) {

    }

    @Override
    public void onUpdate(int i, String s) {

    }

    @Override
    public void onSatellites(boolean b, int i, long l, String s) {

    }

    @Override
    public void onSdcardSize(long l, long l1, long l2) {
        // The first two values are taken as total and free, and the third is ignored;
        // updateStorage posts again, so the refresh runs after a second handler hop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStorage(l, l1);
            }
        });
    }

    /**
     * Drops the update when getContext() is null, which is when the fragment is detached.
     * Otherwise the refresh is posted to handler rather than run inline, so callers on any thread
     * can use it.
     */
    private void updateStorage(long total, long free) {
        if (getContext() != null) {
            handler.post(() -> refreshSdcardInfo(total, free));
        }
    }

    /**
     * Both values zero is the placeholder case, showing the literal 0GB in all three fields.
     * Otherwise used space is total minus free: total 32000000000 and free 12000000000 give
     * 20000000000, each formatted by Formatter.formatFileSize.
     */
    private void refreshSdcardInfo(long total, long free){
        if(total==0&&free==0){
            String defaultTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), "0GB");
            String defaultFree = String.format(getResources().getString(R.string.public_settings_sdcard_left), "0GB");
            String defaultUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), "0GB");
            sizeValueView.setText(defaultTotal);
            leftValueView.setText(defaultFree);
            useValueView.setText(defaultUse);
            updateProgress(0,0);
        } else {
            String formatTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), Formatter.formatFileSize(getContext(), total));
            String formatLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), Formatter.formatFileSize(getContext(), free));
            String formatUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), Formatter.formatFileSize(getContext(), total - free));
            sizeValueView.setText(formatTotal);
            leftValueView.setText(formatLeft);
            useValueView.setText(formatUse);
            updateProgress(total,free);
        }
    }

    @Override
    public void onJt808(JSONObject jsonObject) {

    }
}
