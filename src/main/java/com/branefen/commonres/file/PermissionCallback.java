package com.branefen.commonres.file;

/**
 * 权限回调接口。
 */
public interface PermissionCallback {
    /**
     * 权限被授予时调用此方法。
     */
    void onComplete();
}
