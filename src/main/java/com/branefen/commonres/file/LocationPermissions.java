/*
 * Checks and requests runtime permissions. Checks go through PermissionUtils, and requests go
 * through AndPermission, with PermissionRationale providing the explanation dialog.
 * requestPermissions runs granted at once when the array is empty or every permission is already
 * held, and otherwise asks. On refusal it opens the settings dialog only for permissions denied
 * for good, then runs denied.
 */
package com.branefen.commonres.file;

import android.Manifest;
import android.content.Context;

import com.blankj.utilcode.util.PermissionUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

/**
 * 权限请求工具类
 */
public final class LocationPermissions {
    /**
     * 检测是否有定位权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough for true.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestPermissions(Context context, String[] permissions, Runnable granted, Runnable denied) {
        if (permissions == null || permissions.length == 0) {
            if (granted != null) granted.run();
            return;
        }

        // 如果所有的权限都已授予，直接执行 granted
        boolean allGranted = true;
        // Stops at the first permission not held, which is enough to send the call on to the
        // request.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            if (granted != null) granted.run();
            return;
        }

        AndPermission.with(context).runtime()
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted(permissions1 -> {
                    if (granted != null) granted.run();
                }).onDenied(permissions1 -> {
                    // The settings dialog appears only when the library reports a permission as
                    // always denied; denied runs in both cases, after the dialog is shown.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions1)) {
                        new DeniedPermissionHandler(context).handleDenied(permissions1);
                    }
                    if (denied != null) denied.run();
                }).start();
    }

    // 定位权限
    public static void requestLocation(Context context, Runnable granted, Runnable denied) {
        String[] permissions = Permission.Group.LOCATION;
        requestPermissions(context, permissions, granted, denied);
    }

    private static boolean isGranted(String p) {
        return PermissionUtils.isGranted(new String[]{p});
    }

}
