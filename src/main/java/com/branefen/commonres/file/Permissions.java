/*
 * Wraps AndPermission runtime requests for storage, location, camera and a fixed app-wide set.
 * Each request passes PermissionRationale for the explanation dialog. On refusal it opens the
 * settings dialog through DeniedPermissionHandler when a permission is denied for good. Variants
 * differ in what they report back: nothing, a PermissionCallback on grant, or granted and denied
 * Runnables. requestStoragePermissionsOrRun shows its own dialog first and asks the system only
 * after the user confirms. hasCameraPermission and hasStoragePermission report granted below
 * Android M.
 */
package com.branefen.commonres.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private static final String TAG = Permissions.class.getSimpleName();

    /**
     * Set once storage has been refused or its prompt cancelled. From then on, while storage is not
     * held, requestStoragePermissionsOrRun runs denied without asking again, for as long as the
     * process lives.
     */
    private static boolean storageGranted = false;

    // 存储
    public static void requestStoragePermissions(Context context) {
        LogUtils.d(new Object[]{TAG, "requestStoragePermissions"});
        requestPermissions(context, Permission.Group.STORAGE);
    }

    // 位置
    public static void requestLocationPermissions(Context context) {
        LogUtils.d(new Object[]{TAG, "requestLocationPermissions"});
        requestPermissions(context, Permission.Group.LOCATION);
    }

    // 存储、媒体访问权限，带回调
    public static void requestStoragePermissionsWithCallback(Context context, PermissionCallback permissionCallback) {
        LogUtils.d(new Object[]{TAG, "requestStoragePermissions with callback"});
        requestPermissionsWithCallback(context, permissionCallback, Permission.Group.STORAGE);
    }


    // 存储权限，授权判断，未授权直接对话框提示
    public static void requestStoragePermissionsOrRun(Context context,
                                                      Runnable granted,
                                                      Runnable denied) {
        // After a refusal, denied runs without asking again unless storage has since been
        // granted, for example in settings.
        if (storageGranted && !hasStoragePermission(context)) {
            if (denied != null) denied.run();
            return;
        }

        // When storage is already held, granted runs at once without any dialog.
        if (hasStoragePermission(context)) {
            if (granted != null) granted.run();
            return;
        }

        // The app's own dialog comes first. The system request starts only from confirm, and
        // cancel counts as a refusal.
        requestStoragePermissionsWithRationale(context, new PermissionDialogs.DialogCallback() {
            @Override
            public void confirm() {
                // If the library calls for a rationale, PermissionRationale shows a second
                // explanation before the prompt.
                AndPermission.with(context).runtime()
                        .permission(Permission.Group.STORAGE)
                        .rationale(new PermissionRationale())
                        .onGranted(permissions -> runGranted(permissions))
                        .onDenied(permissions -> handleDenied(permissions))
                        .start();
            }

            private void runGranted(List<String> permissions) {
                if (granted != null) granted.run();
            }

            private void handleDenied(List<String> permissions) {
                storageGranted = true;
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    new DeniedPermissionHandler(context).handleDenied(permissions);
                }
                if (denied != null) denied.run();
            }

            @Override
            public void cancel() {
                // Cancelling the app's dialog also sets the flag, so later calls skip asking until
                // storage is held.
                storageGranted = true;
                if (denied != null) denied.run();
            }
        });
    }

    // 相机权限，带回调
    public static void requestCameraPermissionsWithCallback(Context context, PermissionCallback permissionsCallback) {
        LogUtils.d(new Object[]{TAG, "requestCameraPermissions with callback"});
        // Write storage is requested alongside the camera, and onComplete runs only from the
        // library's granted callback for this set.
        requestPermissionsWithCallback(context, permissionsCallback, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void startSettings(Context context) {
        // 0 is the request code passed to start, and no result is handled here.
        AndPermission.with(context).runtime().setting().start(0);
    }

    // 通用方法：支持传多个权限
    public static void requestPermissions(Context context, String... permissions) {
        // Granted results go to a no-op handler, so only refusals are acted on.
        AndPermission.with(context).runtime()
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted(Permissions::ignoreList)
                .onDenied(list -> handleAlwaysDenied(context, list))
                .start();
    }

    /**
     * Refusals are handled the same way here and in handleAlwaysDeniedList: the settings dialog
     * appears only for permissions denied for good, and nothing else is reported.
     */
    private static void handleAlwaysDenied(Context context, List<String> list) {
        if (AndPermission.hasAlwaysDeniedPermission(context, list)) {
            new DeniedPermissionHandler(context).handleDenied(list);
        }
    }

    private static void ignoreList(List<String> list) {
    }

    // 通用方法：传多个权限，带回调
    public static void requestPermissionsWithCallback(Context context, PermissionCallback permissionCallback, String... permissions) {
        // Denials never reach permissionCallback; only a grant calls onComplete.
        AndPermission.with(context).runtime()
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted(list -> notifyGranted(permissionCallback, list))
                .onDenied(list -> handleAlwaysDeniedList(context, list))
                .start();
    }

    private static void notifyGranted(PermissionCallback permissionCallback, List<String> list) {
        if (permissionCallback != null)
            permissionCallback.onComplete();
    }

    private static void handleAlwaysDeniedList(Context context, List<String> list) {
        if (AndPermission.hasAlwaysDeniedPermission(context, list)) {
            new DeniedPermissionHandler(context).handleDenied(list);
        }
    }

    // 应用所有的权限
    public static void requestAppAllPermissionsWithCallback(Context context, PermissionCallback permissionCallback) {
        LogUtils.d(new Object[]{TAG, "requestAppAllPermissions with callback"});
        // Phone state, both location permissions and both storage permissions go in one request,
        // with one callback for the whole set.
        requestPermissionsWithCallback(context, permissionCallback, Permission.READ_PHONE_STATE, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE);
    }

    // 相机和存储权限
    public static void requestCameraAndStoragePermissions(Context context, PermissionDialogs.DialogCallback dialogCallback) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.CAMERA);
        permissions.add(Permission.READ_EXTERNAL_STORAGE);
        // Only shows the app's all-permission dialog; any system request is left to
        // dialogCallback.confirm.
        new DeniedPermissionHandler(context).handleRationale(permissions, dialogCallback);
    }

    // 检测是否有拍照权限
    public static boolean hasCameraPermission(Context context) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.CAMERA);
        boolean allGranted = true;
        for (String permission : permissions) {
            // Below Android M the check is skipped and the permission counts as granted; the loop
            // covers a one-element list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        return allGranted;
    }

    // 相机权限，带提示框
    public static void requestCameraPermissionsWithRationale(Context context, PermissionDialogs.DialogCallback callback) {
        // Asks for the camera alone through the same all-permission dialog.
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.CAMERA);
        new DeniedPermissionHandler(context).handleRationale(permissions, callback);
    }

    // 存储权限，带提示框
    public static void requestStoragePermissionsWithRationale(Context context, PermissionDialogs.DialogCallback callback) {
        // Lists only read storage in the dialog, while the request started from
        // requestStoragePermissionsOrRun asks for the whole storage group.
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.READ_EXTERNAL_STORAGE);
        new DeniedPermissionHandler(context).handleRationale(permissions, callback);
    }

    // 检测是否有存储权限
    public static boolean hasStoragePermission(Context context) {
        // Storage counts as held when read external storage is granted, and below Android M this
        // always returns true.
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.READ_EXTERNAL_STORAGE);
        boolean allGranted = true;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        return allGranted;
    }
}
