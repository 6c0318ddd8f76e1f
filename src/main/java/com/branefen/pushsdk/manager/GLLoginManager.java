/*
 * Offers the app-facing entry points of the push SDK: login, user id updates, logout, log
 * settings, server selection and clicked-message reporting. Each call either stores settings or
 * delegates to the GLPushManager singleton. setIsRelease also rewrites the shared PushCommon
 * access server fields. The ACCEPT_RECEIVER constants are public key strings.
 */
package com.branefen.pushsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.GlobalInitManager;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.common.PushCommon;
import com.branefen.pushsdk.iface.PushBackFace;
import com.branefen.pushsdk.tools.Tools;

import java.util.List;

public class GLLoginManager {
    public static String ACCEPT_RECEIVER_TITLE = "title";
    public static String ACCEPT_RECEIVER_CONTENT = "content";
    public static String ACCEPT_RECEIVER_OFF_MESSAGE_NOTIFICATION = "offMessageNotification";
    public static String ACCEPT_RECEIVER_NOTIFICATION = "notification";
    public static String ACCEPT_RECEIVER_VALUE = "value";
    public static String ACCEPT_RECEIVER_MSG_ID = "msg_id";

    public static String ACCEPT_RECEIVER_NOTIFIY_FLAG = "notify_flag";
    /**
     * 单例
     */
    private static GLLoginManager glLoginManager;

    private String TAG = GLLoginManager.class.getSimpleName();

    /**
     * Double-checked creation: the lock is taken only while the instance is still null. The second
     * check inside the lock stops a thread that waited there from creating another instance.
     */
    public static GLLoginManager getInstance() {
        if (glLoginManager == null) {
            synchronized (GLLoginManager.class) {
                if (glLoginManager == null) {
                    glLoginManager = new GLLoginManager();
                }
            }
        }
        return glLoginManager;
    }
    /**
     * 初始化通讯
     *
     * @param appversion     登录的版本
     * @param appuserid      登录的用户
     * @param mPushBackFace  回调
     */
    public void login(Context mContext, String appuserid, String appversion, PushBackFace mPushBackFace) {
        // An empty or null user id is neither saved nor passed on, so this call does not overwrite
        // any earlier id. The app version, by contrast, is saved unconditionally.
        if(!TextUtils.isEmpty(appuserid)){
            Tools.saveUserFlag(mContext,appuserid);
            GLPushManager.getInstance().setUserId(appuserid);
        }
        Tools.saveAppVersion(mContext,appversion);
        // The callback is set before init, so it is already in place when GLPushManager.init runs.
        GLPushManager.getInstance().setmPushBackFace(mPushBackFace);
        GLPushManager.getInstance().init(mContext);
        LogUtils.i(TAG,"Context = " + mContext + "\n" + "appUserId = " + appuserid + "\n" + "version = " + appversion + "\n" + "mPushBackFace = " + mPushBackFace);
    }

    /**
     * 设置最新的appuserid，调用setUserId
     */
    public void updateUserFlag(Context mContext, String appuserid) {
        LogUtils.i(TAG,"updateUserFlag Handler accoundId = " + appuserid + ",NetStatu.busiStatus=" + NetStatu.busiStatus);
        // Only fills in the context when the manager has none, so an existing context is kept.
        if (GLPushManager.getInstance().getMyContext() == null) {
            GLPushManager.getInstance().setMyContext(mContext);
        }
        GLPushManager.getInstance().setUserId(appuserid);
    }
    /**
     * 退出登录
     */
    public void exitLogin() {
        LogUtils.i(TAG,"退出登录");
        GLPushManager.getInstance().exitLogin();
    }

    /**
     * Switches logging on or off in GlobalInitManager and in the LogUtils log and console switches
     * together.
     */
    public void setIsPrintLog(boolean isShow){
        //打印log
        GlobalInitManager.setIsPrintLog(isShow);
        LogUtils.getConfig().setLogSwitch(isShow);
        // 调用显示logcat
        LogUtils.getConfig().setConsoleSwitch(isShow);
    }

    public void setIsWriteToFile(boolean isWrite){
        GlobalInitManager.setIsWriteToFile(isWrite);
        // 调用是否记录日志到文件
        LogUtils.getConfig().setLog2FileSwitch(isWrite);
    }

    /**
     * 在setIsPrintLog或者setIsWriteToFile之后调用
     */
    public void initLLog(){
        //logger初始化
        GlobalInitManager.getInstance().initLog();
    }


    /**
     * Overwrites the access server chosen in the PushCommon static block and stores the flag there
     * too; both branches keep port 20010.
     */
    public void setIsRelease(boolean isRelease_V) {
        PushCommon.isRelease_V = isRelease_V;
        LogUtils.i(TAG, "Common.isRelease_V = " + PushCommon.isRelease_V);
        if (isRelease_V) {
            PushCommon.ACCESS_SVR_URL = "https://push.vendor.example";
            PushCommon.ACCESS_SVR_port = 20010;
        }else{
            PushCommon.ACCESS_SVR_URL = "https://push.test.vendor.example";
            PushCommon.ACCESS_SVR_port = 20010;
        }

    }

    public void setClickMsgId(List<String> messageId){
        // Passes the ids straight to GLPushManager.buildSetMsgId.
        GLPushManager.getInstance().buildSetMsgId(messageId);
    }


}
