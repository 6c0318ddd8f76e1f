package com.branefen.commonres.file;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.util.List;

/**
 * 处理被拒绝的权限请求。
 */
public final class DeniedPermissionHandler {
    private final Context context;

    /**
     * 构造一个新的 DeniedPermissionHandler 对象。
     * @param context 应用程序上下文
     */
    public DeniedPermissionHandler(Context context) {
        this.context = context;
    }

    /**
     * 处理被拒绝的权限。
     * @param permissions 被拒绝的权限列表
     */
    public void handleDenied(List<String> permissions) {
        // Shows the settings dialog. Confirming opens the app's settings page and cancelling only
        // closes it.
        final SettingRequest settingService = AndPermission.with(context).runtime().setting();
        // Raw permission names are turned into display labels before they reach the dialog.
        List<String> permissionLabels = PermissionLabels.getPermissionLabels(context, permissions);
        // 显示设置对话框，让用户管理权限
        PermissionDialogs.showSettingDialog(context, permissionLabels, settingService);
    }

    /**
     * 处理权限需求。
     * @param permissions 需要请求的权限列表
     * @param callback 权限请求回调
     */
    public void handleRationale(List<String> permissions, PermissionDialogs.DialogCallback callback) {
        // Only shows a dialog and starts no request. The callback decides what happens on confirm
        // or cancel.
        List<String> permissionLabels = PermissionLabels.getPermissionLabels(context, permissions);
        // 显示权限请求对话框，提示用户授予必要权限
        PermissionDialogs.showAllPermissionDialog(context, permissionLabels, callback);
    }
}
