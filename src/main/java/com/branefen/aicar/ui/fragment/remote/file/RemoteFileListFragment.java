/*
 * Hosts two file lists, a remote one and a local phone one, switched by a radio group, plus a top
 * menu button and a bottom action bar that drive the remote list. The top button's text acts as
 * its state: "select" enters selection mode and shows the bar, "cancel" asks the list to leave it,
 * and "more" opens the date activity. The remote list reports back through the
 * IFileActionMenuRemote methods, which set that text, the list type and the select-all labels. A
 * static overdue flag set by the factory methods is pushed to the remote list, whose callback can
 * show a dialog that opens a WeChat mini program for buying a data plan.
 */
package com.branefen.aicar.ui.fragment.remote.file;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.OverdueStateCallback;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.widget.PhoneFileListView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

import me.yokeyword.fragmentation.ISupportActivity;

public class RemoteFileListFragment extends BaseFragment implements View.OnClickListener, RemoteFileListView.IFileActionMenuRemote {

    private static final String TAG = RemoteFileListFragment.class.getSimpleName();
    private PhoneFileListView phoneFileListView;
    private RemoteFileListView remoteFileListView;
    private View mMenuBar;
    private LinearLayout mMenuDelete;
    private TextView mTvSelectAll;
    private TextView mTvUnselectAll;
    private TextView mTvMenu;
    /**
     * Lets showMenuBar skip its work while the bar is already shown; hideMenuBar resets it.
     */
    private boolean isCtrlBarShow = false;
    /**
     * Last list type reported by the remote list; type 2 switches the top button to "more" and
     * stops showSelectMenuRemote from changing it back.
     */
    private int mListType = 0;
    private AlertDialog dialogOverdue;
    /**
     * Static, so every instance shares it and each newInstance call overwrites it; an instance
     * made through the no-arg constructor sees whatever value the class last held.
     */
    private static boolean isFlowCardOverdue = false; // 套餐包是否过期

    /**
     * Resets the shared overdue flag to false before the new view reads it in initViews.
     */
    public static RemoteFileListFragment newInstance() {
        RemoteFileListFragment fragment = new RemoteFileListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        isFlowCardOverdue = false;
        return fragment;
    }

    public static RemoteFileListFragment newInstance(boolean overdue) {
        RemoteFileListFragment fragment = new RemoteFileListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        isFlowCardOverdue = overdue;
        return fragment;
    }

    public RemoteFileListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_remote_file_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.filelist_iv_back).setOnClickListener(this);
        view.findViewById(R.id.filelist_menu_download).setOnClickListener(this);
        view.findViewById(R.id.filelist_menu_select).setOnClickListener(this);
        mMenuBar = view.findViewById(R.id.filelist_layout_menu);
        mMenuDelete = view.findViewById(R.id.filelist_menu_delete);
        mMenuDelete.setOnClickListener(this);
        mTvSelectAll = view.findViewById(R.id.tv_filelist_select_all);
        mTvSelectAll.setOnClickListener(this);
        mTvUnselectAll = view.findViewById(R.id.tv_filelist_unselect_all);
        mTvUnselectAll.setOnClickListener(this);
        phoneFileListView = view.findViewById(R.id.file_list_phone);
        remoteFileListView = view.findViewById(R.id.file_list_remote_1);
        // 监听功能菜单按键点击
        remoteFileListView.registerFileMenuListener(this);
        // 更新套餐包是否过期状态
        remoteFileListView.updateOverdueState(isFlowCardOverdue, overdueStateCallback);
        mTvMenu = view.findViewById(R.id.filelist_menu);
        mTvMenu.setOnClickListener(this);
        // The remote list is shown first; the radio group's checked button comes from the layout,
        // not from this call.
        boolean isRemote = true;
        switchTab(isRemote);
        RadioGroup filelistTab = view.findViewById(R.id.filelist_tab);
        // Checked ids other than the two tab buttons leave the current tab unchanged.
        filelistTab.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.title_tab_remote_file) {
                switchTab(true);
            } else if (checkedId == R.id.title_tab_phone_file) {
                switchTab(false);
            }
        });
        // 弹窗
        initDialog();
    }

    /**
     * The top menu button is hidden on the phone tab because every action it triggers targets the
     * remote list.
     */
    private void switchTab(boolean isRemote) {
        if (isRemote) {
            remoteFileListView.setVisibility(View.VISIBLE);
            phoneFileListView.setVisibility(View.GONE);
            mTvMenu.setVisibility(View.VISIBLE);
        } else {
            remoteFileListView.setVisibility(View.GONE);
            phoneFileListView.setVisibility(View.VISIBLE);
            mTvMenu.setVisibility(View.GONE);
        }
    }

    private void hideMenuBar() {
        isCtrlBarShow = false;
        mMenuBar.setVisibility(View.GONE);
    }

    private void showMenuBar() {
        if (!isCtrlBarShow) {
            isCtrlBarShow = true;
            // The delete entry is visible only while ConnectManager.isServerBusy() returns true,
            // and that check is repeated each time the bar goes from hidden to shown; bringToFront
            // draws the bar above its sibling views.
            mMenuDelete.setVisibility(ConnectManager.isServerBusy() ? View.VISIBLE : View.GONE);
            mMenuBar.bringToFront();
            mMenuBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filelist_iv_back) {
            if (getActivity() != null)
                ((ISupportActivity) getActivity()).onBackPressed();
        } else if (id == R.id.filelist_menu) {
            // The button's current text chooses the action, compared case-insensitively with three
            // string resources; text that matches none of them does nothing.
            String menuConfirm = mTvMenu.getText().toString();
            if (getResources().getString(R.string.public_menu_select).equalsIgnoreCase(menuConfirm)) {
                remoteFileListView.doMenuSelect();
                mTvMenu.setText(R.string.cancel);
                showMenuBar();
            } else if (getResources().getString(R.string.cancel).equalsIgnoreCase(menuConfirm)) {
                // Button text and bar are not changed here; they change only when one of the
                // callback methods below is invoked.
                remoteFileListView.doMenuCancel();
            } else if (getResources().getString(R.string.more).equalsIgnoreCase(menuConfirm)) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), RemoteFileDateActivity.class);
                    getContext().startActivity(intent);
                }
            }
        } else if (id == R.id.filelist_menu_delete) {
            remoteFileListView.doMenuDeleteFiles();
        } else if (id == R.id.filelist_menu_download) {
            remoteFileListView.doMenuDownload();
        } else if (id == R.id.filelist_menu_select) {
            // Works as a toggle: while the "select all" label is visible it selects everything,
            // otherwise it clears the selection.
            if (mTvSelectAll.getVisibility() == View.VISIBLE) {
                remoteFileListView.doMenuSelectAll(true);
            } else {
                remoteFileListView.doMenuSelectAll(false);
            }
        } else if (id == R.id.tv_filelist_select_all) {
            remoteFileListView.doMenuSelectAll(true);
        } else if (id == R.id.tv_filelist_unselect_all) {
            remoteFileListView.doMenuSelectAll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public boolean onBackPressedSupport() {
        // The remote list is told first, but the back press is always passed on to the base class
        // regardless.
        remoteFileListView.onBackPressed();
        return super.onBackPressedSupport();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void showSelectMenuRemote() {
        // In list type 2 the "more" text is kept and the bar stays hidden, so this call changes
        // nothing.
        if (2 != mListType) {
            mTvMenu.setText(R.string.public_menu_select);
            hideMenuBar();
        }
    }

    @Override
    public void showCancelMenuRemote() {
        mTvMenu.setText(R.string.cancel);
        showMenuBar();
    }

    @Override
    public void switchMenuRemote(int listType) {
        mListType = listType;
        // For example, switchMenuRemote(2) sets "more" and hides the bar, while
        // switchMenuRemote(1) sets "select" and leaves the bar as it was.
        if (2 == listType) {
            mTvMenu.setText(R.string.more);
            hideMenuBar();
        } else {
            mTvMenu.setText(R.string.public_menu_select);
        }
    }

    @Override
    public void switchSelectAllModeRemote(boolean isSelectAll) {
        // After a select-all, only the unselect label shows, and the reverse after clearing; the
        // filelist_menu_select handler reads this visibility to decide which way to toggle.
        if (isSelectAll) {
            mTvUnselectAll.setVisibility(View.VISIBLE);
            mTvSelectAll.setVisibility(View.GONE);
        } else {
            mTvUnselectAll.setVisibility(View.GONE);
            mTvSelectAll.setVisibility(View.VISIBLE);
        }
    }

    private void initDialog() {
        // 弹窗
        if (null == dialogOverdue) {
            // The dialog object is built once and reused, but each call inflates a fresh content
            // view and sets it again.
            dialogOverdue = new AlertDialog.Builder(getContext()).create();
        }
        View view = View.inflate(getContext(), R.layout.layout_dialog_flow_overdue, null);
        TextView tvGoToPlay = view.findViewById(R.id.tv_go_to_play);
        TextView tvGotIt = view.findViewById(R.id.tv_got_it);
        tvGoToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTipsDialog();
                gotoFlowBuy();
            }
        });
        tvGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTipsDialog();
            }
        });
        // Tapping outside dismisses the dialog; it is opened only through the overdue callback.
        dialogOverdue.setCanceledOnTouchOutside(true);
        dialogOverdue.setView(view);
    }

    private void showTipsDialog() {
        if (!dialogOverdue.isShowing()) {
            dialogOverdue.show();
            // Background and size are applied after show(); requireNonNull throws if the dialog
            // has no window, and the 270 dp width is converted to pixels while the height wraps
            // the content.
            Objects.requireNonNull(dialogOverdue.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams params = dialogOverdue.getWindow().getAttributes();
            params.width = DensityUtils.dp2px(getContext(), 270.0F);  // 限制宽度
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogOverdue.getWindow().setAttributes(params);
        }
    }

    private void closeTipsDialog() {
        if (dialogOverdue.isShowing()) {
            dialogOverdue.dismiss();
        }
    }

    /**
     * Handed to the remote list in initViews; only an overdue value of true opens the dialog, and
     * false leaves an open dialog as it is.
     */
    private final OverdueStateCallback overdueStateCallback = new OverdueStateCallback() {
        @Override
        public void onOverdueState(boolean overdue) {
            super.onOverdueState(overdue);
            if (overdue) {
                showTipsDialog();
            }
        }
    };

    /**
     * 跳转套餐购买小程序
     */
    private void gotoFlowBuy() {
        // Without a network connection only a toast is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable()) {
            String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY;
            if (!TextUtils.isEmpty(iccid)) {
                // The device ICCID is passed as a query parameter when present; when empty, the
                // request carries no path.
                req.path = "/pages/sim/sim?iccid=" + iccid;
            }
            //可选打开 开发版，体验版和正式版
            req.miniprogramType = 0;
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }
}
