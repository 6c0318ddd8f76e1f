/*
 * Implements the library's Rationale callback. It turns permission names into labels, then shows
 * the rationale dialog with the executor, so the user can continue or cancel the request.
 */
package com.branefen.commonres.file;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class PermissionRationale implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        List<String> permissionLabels = PermissionLabels.getPermissionLabels(context, permissions);
        PermissionDialogs.showRationaleDialog(context, permissionLabels, executor);
    }
}
