/*
 * Shows the About screen: the installed version, links to the service agreement and privacy
 * policy, a dial action for the service hotline, a manual update check and a hidden developer-mode
 * entry. onCreateView inflates the layout, connects the clickable views to onClick and then fills
 * in the installed version name. Tapping the update row asks LoginManager to check for an update.
 * The answer comes back to onCheckUpdateSuccess or onCheckUpdateFailure, and a success stores the
 * server's version in newVersion. If that version is newer, the update button appears; it opens a
 * confirm dialog whose positive action saves two MmkvStore keys and passes the download URL to
 * ApkUpdater.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.util.ApkUpdater;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.activity.web.WebActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.http.entity.update.UpdateItemEntity;
import com.branefen.libaccount.http.entity.update.UpdateNewVersion;
import com.branefen.libaccount.http.inface.account.CheckUpdateCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * The fragment is its own CheckUpdateCallBack, so the update check reports back to this instance.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, CheckUpdateCallBack {

    private TextView appVersionText;
    private TextView updateStateText;
    private TextView termsPolicyText;
    private LinearLayout appUpdateLayout;
    private Button updateButton;
    /**
     * This row leads to DevelopMentFragment. onClick makes it visible after a multi-click on the
     * version text, and nothing in this class hides it again.
     */
    private RelativeLayout developmentLayout;
    /**
     * The same name is passed to the page start and end analytics calls and used as the log tag,
     * so the two calls pair up.
     */
    private String pageName = "AboutFragment";
    /**
     * Only onCheckUpdateSuccess sets this. The update button is made visible only after that
     * assignment, and the button handler and confirmUpdate read it.
     */
    private UpdateNewVersion newVersion;
    /**
     * Read once in updateVersionInfo. It is later turned into a number with
     * AppUtils.parseVersionNumber and compared with the server's version code.
     */
    private String currentVersionName;

    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.layout_about, container, false);
        initViews(rootView);
        // Must run after initViews, because it writes into the text views that initViews looks up.
        updateVersionInfo();
        return rootView;
    }

    private void initViews(View contentView) {
        StatusBarHelper.setStatusBarLightMode(getActivity(), false);
        contentView.findViewById(R.id.ll_return_view).setOnClickListener(this);
        contentView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView pageTitle = contentView.findViewById(R.id.tv_common_title_name);
        pageTitle.setText(R.string.public_mine_about);
        contentView.findViewById(R.id.rl_about_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.iv_wechat_next).setOnClickListener(this);
        appUpdateLayout = contentView.findViewById(R.id.ll_app_update);
        updateButton = contentView.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        appUpdateLayout.setOnClickListener(this);
        developmentLayout = contentView.findViewById(R.id.rl_about_development);
        developmentLayout.setOnClickListener(this);
        appVersionText = contentView.findViewById(R.id.tv_app_version);
        appVersionText.setOnClickListener(this);
        updateStateText = contentView.findViewById(R.id.tv_update_state);
        termsPolicyText = contentView.findViewById(R.id.tv_terms_policy);
        contentView.findViewById(R.id.rl_service_hotline).setOnClickListener(this);
        contentView.findViewById(R.id.iv_service_protocal_next).setOnClickListener(this);
        contentView.findViewById(R.id.layout_service_hotline).setOnClickListener(this);
        contentView.findViewById(R.id.tv_hotline).setOnClickListener(this);
        contentView.findViewById(R.id.iv_hotline_next).setOnClickListener(this);
        TextView aboutTips = contentView.findViewById(R.id.tv_about_app_tips);
        aboutTips.setText(String.format(getString(R.string.public_about_logo_description), AppSrcConst.appName));
    }

    /**
     * An op_code of 0 opens the service agreement and 1 opens the privacy policy. Each opens
     * WebActivity with the URL and the title in the "loadurl" and "loadtitle" extras and records
     * an analytics event. With no network only a toast is shown.
     */
    private void openAgreement(int op_code) {
        if (NetworkUtils.isNetworkAvailable()) {
            String title;
            Intent it = new Intent(getContext(), WebActivity.class);
            if (op_code == 0) {
                // The title string resource takes the app name as its format argument, and the
                // privacy branch below works the same way.
                title = String.format(getString(R.string.title_app_server_protocol), AppSrcConst.appName);
                it.putExtra("loadurl", AppSrcConst.agreementUrl);
                it.putExtra("loadtitle", title);
                AnalyticsCollector.getInstance().trackEvent("dialog_agreement_user");
            } else if (1 == op_code) {
                title = String.format(getString(R.string.title_app_secret_protocol), AppSrcConst.appName);
                it.putExtra("loadurl", AppSrcConst.privacyUrl);
                it.putExtra("loadtitle", title);
                AnalyticsCollector.getInstance().trackEvent("dialog_agreement_private");
            }
            startActivity(it);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /**
     * The status text starts as the up-to-date string. Only a successful check that finds a newer
     * version replaces it.
     */
    private void updateVersionInfo() {
        currentVersionName = AppUtils.getVersionName(getContext());
        appVersionText.setText(currentVersionName);
        updateStateText.setText(R.string.public_about_check_update_new);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics agent times how long the page is
        // visible.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        // Several ids share a case, so a row and its arrow icon or label trigger the same action.
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.ll_return_view: {
                // getActivity is null once the fragment is detached. The cast requires the host to
                // implement ISupportActivity.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            }
            case R.id.iv_wechat_next:
            case R.id.rl_about_wechat: {
                openAgreement(1);
                break;
            }
            case R.id.iv_service_protocal_next:
            case R.id.rl_service_hotline:
            case R.id.tv_hotline_num: {
                openAgreement(0);
                break;
            }
            case R.id.iv_hotline_next:
            case R.id.tv_hotline:
            case R.id.layout_service_hotline: {
                callServiceHotline();
                break;
            }
            case R.id.ll_app_update: {
                AnalyticsCollector.getInstance().trackEvent("mine_about_version_check");
                if (NetworkUtils.isNetworkAvailable()) {
                    LoadingDialog.getInstance().showLoadingDialog("正在检测新版本...");
                    // The fragment is passed both as the first argument and as the callback. Both
                    // callbacks close the loading dialog opened on the line above.
                    LoginManager.getInstance().checkUpdate(getActivity().getPackageName(), this, this);
                } else {
                    ToastHelper.showShortResId(R.string.public_network_off);
                }
                break;
            }
            case R.id.btn_update: {
                // Uses the version stored by the last successful check, which is also what made
                // this button visible.
                showUpdateDialog(newVersion.getVersionDesc(), newVersion.getVersionCode(), newVersion.getDownloadUrl());
                break;
            }
            case R.id.rl_about_development: {
                // Pushes the developer fragment onto this fragment's stack.
                // DevelopMentFragment.newInstance returns one shared instance.
                start(DevelopMentFragment.newInstance());
                break;
            }
            case R.id.tv_about_app_tips:
            case R.id.tv_app_version: {
                // 连续点击版本号打开开发者模式
                if (ClickUtils.isMultiClick()) {
                    developmentLayout.setVisibility(View.VISIBLE);
                    ToastHelper.showShortText("开发者模式已打开");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number from resources already filled in. The user
     * still has to press call, so no call permission is involved.
     */
    private void callServiceHotline() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.public_about_service_hotline_num)));
        startActivity(intent);
    }

    @Override
    public void onCheckUpdateSuccess(UpdateItemEntity itemEntity) {
        // The loading dialog is closed first, in both the success and failure callbacks.
        LoadingDialog.getInstance().closeLoadingDialog();
        newVersion = itemEntity.getNewVersion();
        // Example: if parseVersionNumber gives 120 and the server reports code 121, the text shows
        // "V" plus the new version name and the button appears. A server code of 120 or lower
        // hides the button and shows the up-to-date text and toast.
        if (AppUtils.parseVersionNumber(currentVersionName) < newVersion.getVersionCode()) {
            updateStateText.setText("V" + newVersion.getVersionName());
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateStateText.setText(R.string.public_about_check_update_new);
            updateButton.setVisibility(View.GONE);
            ToastHelper.showShortResId(R.string.public_about_check_update_new);
        }
    }

    @Override
    public void onCheckUpdateFailure(int errorCode, String errorMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // The failure message from the update check is shown as is, and errorCode is not used.
        ToastHelper.showShortText(errorMsg);
    }

    /**
     * Both dialog buttons save "pref_update_is_tip" and "pref_update_version_code", but only the
     * positive button starts a download.
     */
    public void showUpdateDialog(String content, int versionCode, String downloadUrl) {

        new GlDialog.Builder(getContext())
                .setMessage(content)
                .setNegativeButton(R.string.public_menu_cancel, (dialogInterface, i) ->
                        AboutFragment.saveUpdateTip(versionCode, dialogInterface, i))
                .setPositiveButton(R.string.public_about_check_update_confirm, (dialogInterface, i) ->
                        AboutFragment.this.confirmUpdate(versionCode, dialogInterface, i))
                .setCanceledOnTouchOutside(true)
                .buildConfirmDialog()
                .show();

    }

    /**
     * Static because it touches only MmkvStore. It records that the prompt for this versionCode
     * has been answered.
     */
    private static void saveUpdateTip(int versionCode, DialogInterface dialogInterface,
                                      int whichButton) {
        MmkvStore.putBoolean("pref_update_is_tip", true);
        MmkvStore.putInt("pref_update_version_code", versionCode);
    }

    /**
     * Saves the same two keys as saveUpdateTip. The install check then reads the code and URL from
     * newVersion again, and a toast says the download continues in the background.
     */
    private void confirmUpdate(int versionCode, DialogInterface dialogInterface, int whichButton) {
        MmkvStore.putBoolean("pref_update_is_tip", true);
        MmkvStore.putInt("pref_update_version_code", versionCode);
        installIfNewer(newVersion.getVersionCode(), newVersion.getDownloadUrl());
        ToastHelper.showShortResId(R.string.public_about_check_download_background);
    }

    /**
     * Compares the installed numeric versionCode with the new one. Example: installed 120 and new
     * 121 with a non-empty URL starts ApkUpdater, and equal codes also pass. A lower new code or
     * an empty URL shows the already-latest toast.
     */
    public void installIfNewer(int newVersionCode, String downloadUrl) {
        LogUtils.e(pageName, "code= " + newVersionCode);
        int currentVersionCode = AppUtils.getVersionCode(getActivity());
        if (currentVersionCode <= newVersionCode && !TextUtils.isEmpty(downloadUrl)) {
            ApkUpdater.startUpdate(getActivity(), downloadUrl);
        } else {
            ToastHelper.showShortText("已经是最新版本");
        }
    }
}
