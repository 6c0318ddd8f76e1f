/*
 * Wraps the push SDK's GLLoginManager for app-level registration. Login copies the logging and
 * release flags from HttpConst, then logs in only when READ_PHONE_STATE is granted and the MMKV
 * flag "IS_AGREE" is true, passing mPushBackFace as the callback. On LoginSuccess the callback
 * sends the current account id as the push user flag when it is non-empty. The other methods
 * forward directly to GLConnectManager or GLLoginManager.
 */
package com.branefen.aicar.glpush;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.pushsdk.iface.PushBackFace;
import com.branefen.pushsdk.manager.GLConnectManager;
import com.branefen.pushsdk.manager.GLLoginManager;

public class GLRegisterManager {
    /**
     * 初始化推送登录标识
     */
    private boolean isInitLogin = false;
    private static GLRegisterManager mGLRegisterManager;
    private Context myContext;
    private String TAG = GLRegisterManager.class.getSimpleName();

    /**
     * Lazily created singleton; the null check is repeated inside the class lock so that racing
     * first callers create a single instance.
     */
    public static GLRegisterManager getInstance() {
        if (null == mGLRegisterManager) {
            synchronized (GLRegisterManager.class) {
                if (null == mGLRegisterManager) {
                    mGLRegisterManager = new GLRegisterManager();
                }
            }
        }
        return mGLRegisterManager;
    }

    /**
     * 初始化推送的网络连接管理
     */
    public void initGLNetworkReceiver(Context context){
        GLConnectManager.getInstance().init(context);
    }

    public void Login(Context context, String str) {
        myContext = context;

        GLLoginManager.getInstance().setIsPrintLog(HttpConst.isPrintLog);
        GLLoginManager.getInstance().setIsWriteToFile(HttpConst.isWriteToFile);
        // Release mode is the inverse of the test-environment switch.
        GLLoginManager.getInstance().setIsRelease(!HttpConst.IS_TEST);

        boolean flag = MmkvStore.getBoolean("IS_AGREE", false);
        // If either the permission or the stored agreement flag is missing, the call does nothing
        // and mPushBackFace is never invoked.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && flag) {
            LogUtils.d(TAG, "GL推送平台注册管理 Login() Handler Manifest.permission.READ_PHONE_STATE)= true");
            GLLoginManager.getInstance().login(context, str, AppUtils.getShortVersionName(context), mPushBackFace);
        }
    }

    /**
     * 更新用户标识
     */
    public void updateUserFlag(Context context, String str){
        GLLoginManager.getInstance().updateUserFlag(context,str);
    }

    /**
     * 更新用户标识
     */
    public void updateUserFlag(String str){
        // Uses the application-wide context, so the login success callback can call it without
        // holding an Activity.
        GLLoginManager.getInstance().updateUserFlag(AiCarApplication.getConext(),str);
    }

    /**
     * 退出登录
     */
    public void exitLgoin(){
        GLLoginManager.getInstance().exitLogin();
    }

    PushBackFace mPushBackFace = new PushBackFace() {
        @Override
        public void LoginSuccess() {
            LogUtils.d(TAG, " mPushBackFace LoginSuccess, accountId="+AccountManager.getInstance().getAccountId());
            // An empty account id skips the update, leaving the push user flag as it was.
            if (!TextUtils.isEmpty(AccountManager.getInstance().getAccountId())) {
                updateUserFlag(AccountManager.getInstance().getAccountId());
            }
        }

        @Override
        public void LoginFail() {

        }
    };
}
