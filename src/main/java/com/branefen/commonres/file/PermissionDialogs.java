/*
 * Builds the permission dialogs. Each one inflates a layout, gives it a rounded background, lists
 * permission labels through PermissionListAdapter, sizes the window and wires two buttons. The
 * rationale dialog drives a RequestExecutor, the setting dialog opens the app settings through a
 * SettingRequest, and the all-permission dialog reports to a DialogCallback. Button handlers act
 * on their target before dismissing, except the setting dialog's cancel, which only dismisses.
 */
package com.branefen.commonres.file;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.commonres.R;
import com.branefen.commonres.util.DensityUtils;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PermissionDialogs {

    /**
     * Implemented by callers of showAllPermissionDialog; confirm or cancel is called from the
     * matching button, before the dialog closes.
     */
    public interface DialogCallback {
        void confirm();
        void cancel();
    }

    /**
     * 显示权限对话框，询问权限。
     * @param context         上下文
     * @param permissions     要请求的权限列表
     * @param requestExecutor 请求执行器
     */
    static void showRationaleDialog(Context context, List<String> permissions, final RequestExecutor requestExecutor) {
        // The layout must hold both buttons and permission_listview, since every lookup below
        // expects them.
        View view = LayoutInflater.from(context).inflate(R.layout.public_layout_dialog_default_rationale, null);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        // requireNonNull fails fast if the dialog has no window, and the later getWindow calls
        // rely on this check.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
        btnCancel.setOnClickListener((v) -> {
            onCancel(requestExecutor, dialog, v);
        });
        btnConfirm.setOnClickListener((v) -> {
            onConfirm(requestExecutor, dialog, v);
        });

        // The labels are copied, so the adapter holds its own list and later changes to the
        // caller's list do not reach it.
        List<String> dataList = new ArrayList<>(permissions);
        PermissionListAdapter adapter = new PermissionListAdapter(dataList, context);
        ListView listView = (ListView) view.findViewById(R.id.permission_listview);
        listView.setAdapter(adapter);
        // Width and height of 270 by 200 go through DensityUtils.dp2px and take effect once
        // setAttributes applies them below.
        WindowManager.LayoutParams dlp = dialog.getWindow().getAttributes();
        dlp.width = DensityUtils.dp2px(context, 270f);
        dlp.height = DensityUtils.dp2px(context, 200f);
        // Touching outside closes the dialog and cancels the pending request on the executor.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener((d) -> requestExecutor.cancel());
        dialog.getWindow().setAttributes(dlp);
        dialog.show();
    }

    /**
     * Cancels the executor directly. dismiss does not fire the cancel listener set above, so the
     * executor is cancelled only once.
     */
    private static void onCancel(RequestExecutor requestExecutor, Dialog dialog, View v) {
        requestExecutor.cancel();
        dialog.dismiss();
    }

    /**
     * execute lets the pending request continue.
     */
    private static void onConfirm(RequestExecutor requestExecutor, Dialog dialog, View v) {
        requestExecutor.execute();
        dialog.dismiss();
    }


    /**
     * 显示一个设置对话框，用于管理权限。
     *
     * @param context         上下文
     * @param permissions     要请求的权限列表
     * @param requestExecutor 请求执行器
     */
    static void showSettingDialog(Context context, List<String> permissions, final SettingRequest requestExecutor) {
        // Same layout as the rationale dialog. Confirm opens the app's settings page and cancel
        // only closes the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.public_layout_dialog_default_rationale, null);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
        btnCancel.setOnClickListener((v) -> {
            onSettingCancel(requestExecutor, dialog, v);
        });
        btnConfirm.setOnClickListener((v) -> {
            onSettingConfirm(requestExecutor, dialog, v);
        });

        // Labels are copied and listed the same way as in the rationale dialog; unlike that
        // dialog, no cancel listener is set.
        List<String> dataList = new ArrayList<>(permissions);
        PermissionListAdapter adapter = new PermissionListAdapter(dataList, context);
        ListView listView = (ListView) view.findViewById(R.id.permission_listview);
        listView.setAdapter(adapter);
        WindowManager.LayoutParams dlp = dialog.getWindow().getAttributes();
        dlp.width = DensityUtils.dp2px(context, 270f);
        dlp.height = DensityUtils.dp2px(context, 200f);
        // Touching outside closes the dialog without opening the settings page.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(dlp);
        dialog.show();
    }

    /**
     * Only dismisses the dialog; the SettingRequest is never started.
     */
    private static void onSettingCancel(SettingRequest requestExecutor, Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onSettingConfirm(SettingRequest requestExecutor, Dialog dialog, View v) {
        // 0 is the request code passed to start.
        requestExecutor.start(0);
        dialog.dismiss();
    }

    /**
     * 显示所有权限对话框
     * @param context        上下文
     * @param permissions    要请求的权限列表
     * @param callback       对话框回调
     */
    static void showAllPermissionDialog(Context context, List<String> permissions, final DialogCallback callback) {
        // Uses a different layout from the other two dialogs, and the window is taller at 270 by
        // 270.
        View view = LayoutInflater.from(context).inflate(R.layout.public_layout_dialog_permission_all, null);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
        btnCancel.setOnClickListener((v) -> {
            onAllCancel(callback, dialog, v);
        });
        btnConfirm.setOnClickListener((v) -> {
            onAllConfirm(callback, dialog, v);
        });

        List<String> dataList = new ArrayList<>(permissions);
        PermissionListAdapter adapter = new PermissionListAdapter(dataList, context);
        ListView listView = (ListView) view.findViewById(R.id.permission_listview);
        listView.setAdapter(adapter);
        WindowManager.LayoutParams dlp = dialog.getWindow().getAttributes();
        dlp.width = DensityUtils.dp2px(context, 270f);
        dlp.height = DensityUtils.dp2px(context, 270f);
        // No cancel listener is set, so closing the dialog by touching outside calls neither
        // confirm nor cancel on the callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(dlp);
        dialog.show();
    }

    private static void onAllCancel(DialogCallback callback, Dialog dialog, View v) {
        callback.cancel();
        dialog.dismiss();
    }

    private static void onAllConfirm(DialogCallback callback, Dialog dialog, View v) {
        callback.confirm();
        dialog.dismiss();
    }


    /**
     * Shows one label per row in the dialogs' list; rows are recycled, and each row's TextView is
     * cached in an ItemHolder tag.
     */
    public static class PermissionListAdapter extends BaseAdapter {
        private List<String> permissions;
        private LayoutInflater inflater;

        PermissionListAdapter(List<String> permissions, Context context) {
            this.permissions = permissions;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Object getItem(int position) {
            return permissions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.public_permission_item, null);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new ItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_dialog_permission_name);
                convertView.setTag(holder);
            }

            // Items are shown as given; callers turn permission names into labels before building
            // the dialog.
            String item = permissions.get(position);
            holder.nameView.setText(item);
            return convertView;
        }
    }

    private static class ItemHolder {
        TextView nameView;
    }

}
