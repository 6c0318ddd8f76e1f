/*
 * Hosts two file lists, one for remote files (HCRemoteFileListView) and one for phone files
 * (HCPhoneFileListView), and switches between them with a pair of radio tabs. A single menu label
 * and a bottom menu bar act on whichever list is visible. Callbacks from both list views keep the
 * label text, the select-all/unselect-all pair and the bar in step with each list's selection
 * state. A file type of 2 from the remote list turns the label into a "more" entry that opens
 * RemoteFileDateActivity. The fragment also builds a dialog whose action launches a WeChat mini
 * program for buying flow. A remote refresh is posted after the view is created, and the shared
 * DownloadManager is told to cancel when the fragment is destroyed.
 */
package com.branefen.aicar.ui.fragment.hc.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.RemoteMediaListManager;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.hc.HCPhoneFileListView;
import com.branefen.aicar.ui.fragment.hc.HCWifiRemoteFileView;
import com.branefen.commonres.util.OverdueStateCallback;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.manager.DownloadManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class HCRemoteFileListFragment extends BaseFragment implements View.OnClickListener,
        HCWifiRemoteFileView.FileViewCallback,HCRemoteFileListView.DownloadActionListener, HCRemoteFileListView.FileSelectionListener {
    /**
     * Used as the page name for the paired MobclickAgent onPageStart/onPageEnd calls in onResume
     * and onPause.
     */
    private static final String logTag = HCRemoteFileListFragment.class.getSimpleName();
    /**
     * Static, so it holds the value from the most recent newInstance call and is shared by every
     * instance; each instance reads its pick mode from the Bundle set in newInstance.
     */
    private static boolean remoteFlag = false;
    /**
     * Bundle key written in newInstance and read back in initViews to set the remote list's pick
     * mode.
     */
    private static final String ARG_PICK_MODE = "arg_pick_mode";

    /**
     * The text shown on this label also serves as the menu state: onClick compares it with the
     * select, cancel and more strings to decide what a tap does.
     */
    private TextView menuText;
    private View menuLayout;
    private TextView selectAllView;
    private TextView unselectAllView;
    private LinearLayout deleteView;
    private LinearLayout downloadView;
    private HCPhoneFileListView phoneListView;
    private HCRemoteFileListView remoteListView;
    private RadioButton remoteTabButton;
    private RadioButton phoneTabButton;
    /**
     * Created once in initOverdueDialog; later calls reuse the same instance and only replace its
     * content view.
     */
    private AlertDialog overdueDialog;
    /**
     * 菜单栏是否已显示
     */
    private boolean menuShown = false;
    /**
     * Last file type taken from the remote list. The value 2 turns the label into "more" and stops
     * onSelectionExit from resetting it.
     */
    private int fileListType = 0;

    /**
     * Keeping the flag in the arguments Bundle lets the framework restore it with the fragment,
     * unlike the static field set below.
     */
    public static HCRemoteFileListFragment newInstance(boolean bPick) {
        HCRemoteFileListFragment fragment = new HCRemoteFileListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PICK_MODE, bPick);
        fragment.setArguments(bundle);
        remoteFlag = bPick;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.layout_fragment_hc_remote_file_list, container, false);
        initViews(root);
        // A no-argument Handler binds to the calling thread's looper, here the main thread, so
        // refreshAll runs on it 400 ms after the view is returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteMediaListManager.getInstance().refreshAll();
            }
        }, 400);
        return root;
    }

    /**
     * Finds the views and registers this fragment as click and list listener. The lists and the
     * menu label must be looked up before showTab(true), because showTab reads their visibility
     * and calls into them.
     */
    private void initViews(View root) {
        View mReturnLayout = root.findViewById(R.id.filelist_iv_back);
        mReturnLayout.setOnClickListener(this);
        downloadView = (LinearLayout) root.findViewById(R.id.filelist_menu_download);
        downloadView.setOnClickListener(this);
        View thumbnailLayout = root.findViewById(R.id.filelist_menu_select);
        thumbnailLayout.setOnClickListener(this);
        menuLayout = root.findViewById(R.id.filelist_layout_menu);
        deleteView = (LinearLayout) root.findViewById(R.id.filelist_menu_delete);
        deleteView.setOnClickListener(this);
        selectAllView = (TextView) root.findViewById(R.id.tv_filelist_select_all);
        selectAllView.setOnClickListener(this);
        unselectAllView = (TextView) root.findViewById(R.id.tv_filelist_unselect_all);
        unselectAllView.setOnClickListener(this);
        phoneListView = (HCPhoneFileListView) root.findViewById(R.id.file_list_phone);
        phoneListView.setListener(this);
        remoteListView = (HCRemoteFileListView) root.findViewById(R.id.file_list_remote_1);
        remoteListView.setSelectionListener(this);
        // With no arguments, or with the key missing, pick mode defaults to false.
        remoteListView.setPickMode(getArguments() != null && getArguments().getBoolean(ARG_PICK_MODE, false), selectionCallback);
        remoteListView.setActionListener(this);
        remoteTabButton = (RadioButton) root.findViewById(R.id.title_tab_remote_file);
        phoneTabButton = (RadioButton) root.findViewById(R.id.title_tab_phone_file);
        menuText = (TextView) root.findViewById(R.id.filelist_menu);
        menuText.setOnClickListener(this);
        // The remote tab is shown directly, before the RadioGroup listener is attached, so this
        // first display does not pass through onTabChecked.
        showTab(true);
        ((RadioGroup) root.findViewById(R.id.filelist_tab)).setOnCheckedChangeListener((radioGroup, checkId) -> onTabChecked(radioGroup, checkId));
        initOverdueDialog();
    }

    /**
     * Check ids other than the two tab buttons are ignored.
     */
    private void onTabChecked(RadioGroup radioGroup, int checkId) {
        if (checkId == R.id.title_tab_remote_file) {
            showTab(true);
        } else if (checkId == R.id.title_tab_phone_file) {
            showTab(false);
        }
    }

    /**
     * Swaps list visibility, then fixes the label. On the remote tab the label is set only when
     * the list reports type 2; otherwise it keeps its current text. On the phone tab it always
     * becomes the select string. After that the bar is hidden and the newly visible list leaves
     * selection mode.
     */
    private void showTab(boolean bRemote) {
        if (bRemote) {
            remoteListView.setVisibility(View.VISIBLE);
            phoneListView.setVisibility(View.GONE);
            menuText.setVisibility(View.VISIBLE);
            fileListType = remoteListView.getListFileType();
            if (2 == fileListType && remoteListView.getVisibility() == View.VISIBLE) {
                menuText.setText(R.string.more);
            }
        } else {
            remoteListView.setVisibility(View.GONE);
            phoneListView.setVisibility(View.VISIBLE);
            menuText.setVisibility(View.VISIBLE);
            menuText.setText(R.string.public_menu_select);
        }
        resetMenuState();

        // Visibility of the remote list decides which list is active. Every branch that targets
        // "the current list" in this class uses the same test.
        if (remoteListView.getVisibility() == View.VISIBLE) {
            remoteListView.exitSelectionMode();
        } else {
            phoneListView.exitSelectionMode();
        }
    }

    /**
     * Hides the bar and returns the toggle pair to its select-all state. Clearing menuShown lets
     * the next showMenuBar call lay the bar out again.
     */
    private void resetMenuState() {
        menuShown = false;
        menuLayout.setVisibility(View.GONE);
        unselectAllView.setVisibility(View.GONE);
        selectAllView.setVisibility(View.VISIBLE);
    }

    /**
     * The menuShown guard makes repeated calls from onClick and onSelectionEnter a no-op until
     * resetMenuState runs. On the phone tab delete is always offered. On the remote tab it appears
     * only while ConnectManager.isServerBusy() returns true. Download appears only on the remote
     * tab.
     */
    private void showMenuBar() {
        if (!menuShown) {
            menuShown = true;
            if (phoneListView.getVisibility() == View.VISIBLE) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(ConnectManager.isServerBusy() ? View.VISIBLE : View.GONE);
            }
            if (remoteListView.getVisibility() == View.VISIBLE) {
                downloadView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.GONE);
            }
            // bringToFront raises the bar above its siblings so the list does not draw over it.
            menuLayout.bringToFront();
            menuLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filelist_iv_back:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.filelist_menu:
                // The comparison is case-insensitive against localized resources. The cancel
                // branch only exits selection mode on the visible list and does not change the
                // label here.
                final String currentMenu = menuText.getText().toString();
                if (getResources().getString(R.string.public_menu_select).equalsIgnoreCase(currentMenu)) {
                    if (remoteListView.getVisibility() == View.VISIBLE) {
                        remoteListView.enterSelectionMode();
                    } else {
                        phoneListView.enterSelectionMode();
                    }
                    menuText.setText(R.string.cancel);
                    showMenuBar();
                } else if (getResources().getString(R.string.cancel).equalsIgnoreCase(currentMenu)) {
                    if (remoteListView.getVisibility() == View.VISIBLE) {
                        remoteListView.exitSelectionMode();
                    } else {
                        phoneListView.exitSelectionMode();
                    }
                } else if (getResources().getString(R.string.more).equalsIgnoreCase(currentMenu)) {
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), RemoteFileDateActivity.class);
                        getContext().startActivity(intent);
                    }
                }
                break;
            // The visible half of the toggle pair picks the direction. If select-all is showing,
            // everything is selected; otherwise everything is deselected. onAllSelectedChanged
            // then swaps the pair.
            case R.id.filelist_menu_select:
                if (selectAllView.getVisibility() == View.VISIBLE) {
                    if (remoteListView.getVisibility() == View.VISIBLE) {
                        remoteListView.selectAll(true);
                    } else {
                        phoneListView.selectAll(true);
                    }
                } else {
                    if (remoteListView.getVisibility() == View.VISIBLE) {
                        remoteListView.selectAll(false);
                    } else {
                        phoneListView.selectAll(false);
                    }
                }
                break;
            case R.id.filelist_menu_download:
                // Always routed to the remote list, since the download button is shown only on
                // that tab.
                remoteListView.onDownloadClicked();
                break;
            case R.id.filelist_menu_delete:
                // Runs the action only after confirmation. The positive button dismisses the
                // dialog and then acts on whichever list is visible at that moment.
                new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        .setMessage(R.string.text_sure_delete_selected_files)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (remoteListView.getVisibility() == View.VISIBLE) {
                                    remoteListView.clearSelection();
                                } else {
                                    phoneListView.deleteSelected();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.tv_filelist_unselect_all:
                if (remoteListView.getVisibility() == View.VISIBLE) {
                    remoteListView.selectAll(false);
                } else {
                    phoneListView.selectAll(false);
                }
                break;
            case R.id.tv_filelist_select_all:
                if (remoteListView.getVisibility() == View.VISIBLE) {
                    remoteListView.selectAll(true);
                } else {
                    phoneListView.selectAll(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Both lists get the back press whatever tab is shown. Then the base class decides whether
        // the event is consumed.
        remoteListView.onBackPressed4();
        phoneListView.handleBackPressed();
        return super.onBackPressedSupport();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    private final OverdueStateCallback selectionCallback = new OverdueStateCallback() {
    };

    @Override
    public void onDownloadCompleted(boolean bLongVideo) {
        // The callback may arrive off the main thread, so the phone list refresh is posted to the
        // UI thread. requireActivity throws IllegalStateException when the fragment is detached,
        // and the catch below absorbs that.
        try {
            if (requireActivity() != null) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneListView.refresh();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the shared DownloadManager singleton to cancel its downloads once this fragment is
        // destroyed.
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * The phone list's callbacks are forwarded to the same handlers the remote list calls, so both
     * tabs drive the menu the same way.
     */
    @Override
    public void onSelectModeChanged(boolean selected) {
        onAllSelectedChanged(selected);
    }

    @Override
    public void onDownloadingChanged(boolean downloading) {

    }

    @Override
    public void onFileTypeChanged2(int fileType) {
       onFileTypeChanged(fileType);
    }

    @Override
    public void onSelectEnter() {
        onSelectionEnter();
    }

    @Override
    public void onSelectExit() {
        onSelectionExit();
    }

    @Override
    public void onSelectionExit() {
        // With file type 2 the label stays "more" and the bar is left as is.
        if (2 != fileListType) {
            menuText.setText(R.string.public_menu_select);
            resetMenuState();
        }
    }

    @Override
    public void onSelectionEnter() {
        menuText.setText(R.string.cancel);
        showMenuBar();
    }

    @Override
    public void onFileTypeChanged(int fileType) {
        this.fileListType = fileType;
        if (2 == fileType && remoteListView.getVisibility() == View.VISIBLE) {
            menuText.setText(R.string.more);
            resetMenuState();
        } else {
            if (remoteListView.getVisibility() == View.VISIBLE) {
                menuText.setText(R.string.public_menu_select);
                resetMenuState();
            } else {
                menuText.setText(R.string.public_menu_select);
                resetMenuState();
            }
        }
    }


    @Override
    public void onAllSelectedChanged(boolean bAllSelected) {
        if (bAllSelected) {
            unselectAllView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.GONE);
        } else {
            unselectAllView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call inflates a fresh content view and sets it on the dialog. "Go to play" dismisses
     * the dialog and opens the purchase mini program; "got it" only dismisses it.
     */
    private void initOverdueDialog() {
        if (overdueDialog == null) {
            overdueDialog = new AlertDialog.Builder(getContext()).create();
        }
        View view = View.inflate(getContext(), R.layout.layout_dialog_flow_overdue, null);
        TextView goToPlayTv = (TextView) view.findViewById(R.id.tv_go_to_play);
        TextView gotItTv = (TextView) view.findViewById(R.id.tv_got_it);
        goToPlayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOverdueDialog();
                openFlowPurchase();
            }
        });
        gotItTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOverdueDialog();
            }
        });
        overdueDialog.setCanceledOnTouchOutside(true);
        overdueDialog.setView(view);
    }

    /**
     * The isShowing check keeps dismiss from acting on a dialog that is not on screen.
     */
    private void dismissOverdueDialog() {
        if (overdueDialog.isShowing()) {
            overdueDialog.dismiss();
        }
    }

    /**
     * Works only when a network is available; otherwise it shows a short toast. It builds a
     * WXLaunchMiniProgram request with the app and mini program ids from CommonConst.
     */
    private void openFlowPurchase() {
        if (NetworkUtils.isNetworkAvailable()) {
            // iccid编号
            String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();

            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY; // 填小程序原始id

            // When the device has no ICCID, req.path is left unset and the request carries no page
            // path.
            if (!TextUtils.isEmpty(iccid)) {
                req.path = "/pages/sim/sim?iccid=" + iccid;    //拉起小程序页面的可带参路径
            }
            req.miniprogramType = 0;// 正式版
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }
}
