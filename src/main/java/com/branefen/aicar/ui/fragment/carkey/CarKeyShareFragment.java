/*
 * Shows and edits sharing for the current car key. A master switch turns sharing on or off for the
 * key whose serial number comes from LockInfo, and while it is on, the existing shares are loaded
 * into a RecyclerView whose items can each be switched off. Each server call goes through
 * AccountManager with a callback. Results are applied on the UI thread once the host activity is
 * confirmed alive, by updating the switch, the section visibility, CarKeyListManager's cached key
 * status and the shareList that the adapter renders. The switch is resynced from the current key
 * every time the fragment becomes visible, including on return from the share-to screen.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.carkey.adapter.CarKeyShareAdapter;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListItem;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListPageInfoEntity;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareListCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareStatusEditCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareSwitchEditCallback;
import com.branefen.libble.manager.LockInfo;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Acts as the click listener for the back and share-to buttons, and as the adapter's listener for
 * per-item toggles.
 */
public class CarKeyShareFragment extends BaseFragment implements View.OnClickListener, CarKeyShareAdapter.CarKeyShareItemListener {

    private static final String TAG = CarKeyShareFragment.class.getSimpleName();
    private RecyclerView shareListView;
    private Switch shareSwitch;
    private LinearLayout switchOnLayout;
    private CarKeyShareListPageInfoEntity pageInfo = null;
    /**
     * The adapter gets this same list instance, so it must be changed in place with clear/addAll
     * followed by notifyDataSetChanged, not reassigned.
     */
    private List<CarKeyShareListItem> shareList = new ArrayList<>();
    private CarKeyShareAdapter shareAdapter;

    public static CarKeyShareFragment newInstance() {
        Bundle args = new Bundle();
        CarKeyShareFragment fragment = new CarKeyShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carkey_share, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        view.findViewById(R.id.title_back_register).setOnClickListener(this);
        shareSwitch = view.findViewById(R.id.switch_car_key_share);
        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user press sends a request; the setChecked calls in syncSwitchWithKey and
                // checkSwitchKeyShareResult also fire this listener but are filtered out here.
                if (buttonView.isPressed()) {
                    doShareStatusChanged(isChecked);
                }

            }
        });
        switchOnLayout = view.findViewById(R.id.layout_key_share_switch_on);
        view.findViewById(R.id.btn_car_key_share_to).setOnClickListener(this);
        shareListView = view.findViewById(R.id.recyclerview_key_share_list);
        LinearLayoutManager mOrderList = new LinearLayoutManager(getContext());
        mOrderList.setOrientation(LinearLayoutManager.VERTICAL);
        shareListView.setLayoutManager(mOrderList);
        shareListView.setItemAnimator(new DefaultItemAnimator());
        shareAdapter = new CarKeyShareAdapter(getContext(), shareList);
        shareAdapter.setListener(this);
        shareListView.setAdapter(shareAdapter);
        // The on-section starts hidden until onSupportVisible reads the real status of the key.
        updateSwitchState(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_car_key_share_to == id) {
            openShareTo();
        } else if (R.id.title_back_register == id) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    private void openShareTo() {
        // With no network the user stays on this screen and only sees a toast.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        if (networkAvailable) {
            start(CarKeyShareToFragment.newInstance());
        } else {
            ToastHelper.showShortText(getResources().getString(R.string.public_network_unavailable));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void syncSwitchWithKey() {
        // Without a current key the switch is forced off and nothing is loaded.
        if (CarKeyListManager.getInstance().getCurKey() != null) {
            String shareStatus = CarKeyListManager.getInstance().getCurKey().getShareStatus();
            LogUtils.d(new Object[]{TAG, "getCurKey,lockShareStatus = " + shareStatus});
            // Only "1", in any letter case, counts as shared; any other value, including null,
            // turns the switch off.
            if ("1".equalsIgnoreCase(shareStatus)) {
                shareSwitch.setChecked(true);
                updateSwitchState(true);
                // The share list is fetched only when sharing is on, so an off key never shows
                // stale entries.
                loadShareList();
            } else {
                shareSwitch.setChecked(false);
                updateSwitchState(false);
            }
        } else {
            shareSwitch.setChecked(false);
            updateSwitchState(false);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // 同步当前车钥匙的sha状态
        syncSwitchWithKey();

    }

    private void loadShareList() {
        LogUtils.d(new Object[]{"===loadShareList===isChecked"});
        String keySn = LockInfo.getInstance().getSn();
        // Only the first page is requested, with 20 items; no later pages are requested.
        requestShareList(keySn, "1", "20");
    }

    private void updateSwitchState(boolean isOn) {
        LogUtils.d(new Object[]{"===updateSwitchState===isOn" + isOn});
        switchOnLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    public void requestShareList(String sn, String pageNum, String pageSize) {
        LogUtils.d(new Object[]{"===requestShareList===sn" + sn});
        // The list is hidden for the whole request; on failure it stays hidden because nothing
        // re-shows it.
        shareListView.setVisibility(View.GONE);
        AccountManager.getInstance().requestCarKeyShareList(sn, pageNum, pageSize, new CarKeyShareListCallback() {
            @Override
            public void onCarKeyShareListSuccess(CarKeyShareListEntity data) {
                if (data != null) {
                    pageInfo = data.getPageInfo();
                    List<CarKeyShareListItem> list = data.getShareList();
                    LogUtils.d(new Object[]{"===onCarKeyShareListSuccess===list:" + list});
                    // A returned list, empty or not, replaces the cached items on the UI thread.
                    if (list != null) {
                        shareListView.post(() -> {
                            shareList.clear();
                            shareList.addAll(list);
                            updateShareListUI();
                        });
                        return;
                    }
                }
                // Null data or a null list leaves the cached items untouched, so any items from a
                // previous load are shown again.
                updateShareListUI();
            }

            @Override
            public void onCarKeyShareListFailure(int errorCode, String errorMsg) {
                LogUtils.d(new Object[]{"===onCarKeyShareListFailure===errorCode=" + errorCode + ",errorMsg=" + errorMsg});
                // On failure the cached items are not cleared, but the view stays hidden from the
                // start of the request.
                ToastHelper.showShortText("加载失败");
            }
        });
    }

    private void updateShareListUI() {
        // Skips the UI work once the activity is gone or finishing, because the callback may
        // arrive after the user has left.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(new Object[]{"===updateShareListUI==="});
                // An empty result hides the view without notifying the adapter; the adapter is
                // refreshed only when there is something to show.
                if (shareList != null && shareList.size() > 0) {
                    shareListView.setVisibility(View.VISIBLE);
                    shareAdapter.notifyDataSetChanged();
                } else {
                    shareListView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void doShareStatusChanged(boolean isChecked) {
        LogUtils.d(new Object[]{"===doShareStatusChanged===isChecked" + isChecked});
        String keySn = LockInfo.getInstance().getSn();
        // Turning sharing on sends the request at once, while turning it off first needs a
        // confirmation dialog.
        if (isChecked) {
            // 发送网络请求切换状态为共享
            requestSwitchKeyShare(keySn, "1");
        } else {

            // The dialog cannot be dismissed by touching outside it, so the user must pick cancel
            // or confirm.
            new GlDialog.Builder(getContext())
                    .setTitle(R.string.public_dialog_title_share_close)
                    .setLeftMessage(R.string.public_dialog_content_share_close)
                    .setNegativeButton(R.string.public_menu_cancel, (dialog, which) -> revertSwitchOnCancel(dialog, which))
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> confirmSwitchClose(keySn, dialog, which)).setCanceledOnTouchOutside(false).buildConfirmDialog().show();

        }
    }

    private void revertSwitchOnCancel(DialogInterface dialog, int which) {
        // Cancel reuses the failure path with status "0", which sets the switch back to checked
        // and leaves the cached state alone.
        checkSwitchKeyShareResult("0", false);
    }

    private void confirmSwitchClose(String keySn, DialogInterface dialog, int which) {
        requestSwitchKeyShare(keySn, "0");
    }

    /**
     * Both callbacks pass the same status to checkSwitchKeyShareResult: "1" means on and "0" means
     * off, and the isSuccess flag decides whether the new state is kept or rolled back.
     */
    public void requestSwitchKeyShare(String sn, String status) {
        LogUtils.d(new Object[]{"===requestSwitchKeyShare===sn" + sn + ",status=" + status});
        AccountManager.getInstance().requestCarKeyShareSwitchEdit(sn, status, new CarKeyShareSwitchEditCallback() {
            @Override
            public void onCarKeyShareSwitchEditSuccess() {
                LogUtils.d(new Object[]{"===onCarKeyShareSwitchEditSuccess==="});
                checkSwitchKeyShareResult(status, true);
                ToastHelper.showShortText("设置成功");
            }

            @Override
            public void onCarKeyShareSwitchEditFailure(int errorCode, String errorMsg) {
                LogUtils.d(new Object[]{"===onCarKeyShareSwitchEditFailure===errorCode=" + errorCode + ",errorMsg=" + errorMsg});
                checkSwitchKeyShareResult(status, false);
                ToastHelper.showShortText("设置失败");
            }
        });
    }

    private void checkSwitchKeyShareResult(String lockShareStatus, boolean isSuccess) {
        LogUtils.d(new Object[]{"===checkSwitchKeyShareResult===isSuccess" + isSuccess + ",lockShareStatus=" + lockShareStatus});
        // Callbacks can arrive after the fragment's activity has finished, so the UI update is
        // skipped in that case.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    if ("1".equalsIgnoreCase(lockShareStatus)) {
                        // 共享开启
                        shareSwitch.setChecked(true);
                        updateSwitchState(true);
                        LockInfo.getInstance().setSessionKey("1");
                        // Updating the cached key means the next syncSwitchWithKey, for example on
                        // returning to this screen, reads the new status.
                        CarKeyListManager.getInstance().updateCurKeyLockShare("1");
                        // Turning sharing on successfully loads the list straight away instead of
                        // waiting for the next visibility change.
                        loadShareList();
                    } else {
                        // 共享关闭
                        shareSwitch.setChecked(false);
                        LockInfo.getInstance().setSessionKey("0");
                        CarKeyListManager.getInstance().updateCurKeyLockShare("0");
                        // Hiding the on-section hides the list too, so its old entries are no
                        // longer shown.
                        updateSwitchState(false);
                    }
                } else {
                    // Sets the switch to the opposite of the requested status, undoing the user's
                    // toggle: a failed "1" unchecks it and a failed "0" checks it again.
                    shareSwitch.setChecked(!"1".equalsIgnoreCase(lockShareStatus));
                }
            }
        });
    }

    @Override
    public void onItemChecked(CarKeyShareListItem device, boolean isOn) {
        // Called by the adapter when the user flips a single share's toggle.
        LogUtils.d(new Object[]{"===onSwitchChanged===device:" + device.getShareLockId() + ",isChecked=" + isOn});
        showShareStatusCloseDialog(device, isOn);
    }

    private void showShareStatusCloseDialog(CarKeyShareListItem item, boolean isOn) {
        // Turning an item on triggers no request and no dialog; only turning one off needs
        // confirmation.
        if (isOn) {
            // do nothing
        } else {
            // Captures the id so the dialog callbacks can find the item later, even if the list
            // has been reloaded in the meantime.
            final int shareLockId = item.getShareLockId();
            new GlDialog.Builder(getContext())
                    .setTitle(R.string.public_dialog_title_share_status_close)
                    .setLeftMessage(R.string.public_dialog_content_share_status_close)
                    .setNegativeButton(R.string.public_menu_cancel, (dialog, which) -> revertShareStatusOnCancel(shareLockId, dialog, which))
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> confirmShareStatusClose(shareLockId, dialog, which)).setCanceledOnTouchOutside(false).buildConfirmDialog().show();

        }
    }

    private void revertShareStatusOnCancel(int shareLockId, DialogInterface dialog, int which) {
        // Cancel writes status "1" back onto the item, and notifyDataSetChanged redraws its toggle
        // as on.
        updateShareStatusItem(shareLockId, false);
    }

    /**
     * Applies the change before the request: the item is marked "0" at once, a failure resets it
     * to "1", and a success only shows a toast.
     */
    private void confirmShareStatusClose(final int shareLockId, DialogInterface dialog, int which) {
        // 发送请求
        updateShareStatusItem(shareLockId, true);
        AccountManager.getInstance().requestCarKeyShareStatusEdit(String.valueOf(shareLockId), "1", new CarKeyShareStatusEditCallback() {
            @Override
            public void onCarKeyShareStatusEditSuccess() {
                ToastHelper.showShortText("设置成功");
            }

            @Override
            public void onCarKeyShareStatusEditFailure(int errorCode, String errorMsg) {
                updateShareStatusItem(shareLockId, false);
                ToastHelper.showShortText("设置失败");
            }
        });
    }

    private void updateShareStatusItem(final int shareLockId, final boolean isSuccess) {
        LogUtils.d(new Object[]{"===checkCloseShareStatusResult===shareLockId:" + shareLockId + ",isSuccess=" + isSuccess});
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scans linearly for the first item with a matching id and stops there; if none
                // matches, for example after a reload removed it, nothing changes.
                int cnt = shareList.size();
                for (int i = 0; i < cnt; i++) {
                    if (shareLockId == shareList.get(i).getShareLockId()) {
                        // isSuccess true stores "0" (not shared) and false stores "1" (shared).
                        shareList.get(i).setLockShareStatus(isSuccess ? "0" : "1");
                        shareAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });
    }
}
