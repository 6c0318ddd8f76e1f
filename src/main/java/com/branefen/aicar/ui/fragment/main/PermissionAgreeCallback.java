/*
 * Handles the choice made on the first-launch storage rationale prompt. Confirm requests regular
 * storage access and, on Android 11 or later without all-files access, opens the settings page.
 * Cancel shows MainFragment's fallback dialog.
 */
package com.branefen.aicar.ui.fragment.main;

import android.os.Build;
import android.os.Environment;

import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.util.MmkvStore;

class PermissionAgreeCallback implements PermissionDialogs.DialogCallback {
    /**
     * Set by MainFragment before the callback is passed on, and must be non-null when confirm or
     * cancel runs.
     */
    MainFragment fragment;
    @Override
    public void confirm() {
        MmkvStore.putBoolean("is_permissions_agreed", true);
        // 申请常规存储权限
        fragment.requestStoragePermission();
        // Android 11+ 申请 MANAGE_EXTERNAL_STORAGE权限(需要跳转到设置页面授权)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                fragment.requestAllFilesAccess();
            }
        }
    }

    @Override
    public void cancel() {
        // Cancel also sets the flag, so the prompt is never repeated. Only the fallback dialog is
        // shown.
        MmkvStore.putBoolean("is_permissions_agreed", true);
        fragment.showPermissionDialog();
    }
}
