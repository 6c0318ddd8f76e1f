/*
 * Singleton around the Umeng PushAgent. init registers the device and logs the outcome; addAlias
 * binds an alias of a given type and remembers it; loginOut deletes that remembered alias. Both
 * alias calls do nothing until init has run, and loginOut does nothing when no alias is held.
 */
package com.branefen.aicar.glpush;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送：注册设备，登录后按账号添加别名，退出时删除别名
 */
public class GlUMPushAgent {
    private static final String TAG = "GlUMPushAgent";
    private static GlUMPushAgent instance;
    private PushAgent mPushAgent;
    /**
     * Kept so loginOut deletes the same alias and type that addAlias added.
     */
    private String mAlias;
    private String mAliasType;

    /**
     * Synchronized so two threads racing on first use do not create two instances.
     */
    public static synchronized GlUMPushAgent getInstance() {
        if (instance == null) {
            instance = new GlUMPushAgent();
        }
        return instance;
    }

    public void init(Context context) {
        mPushAgent = PushAgent.getInstance(context.getApplicationContext());
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.i(TAG, "register onSuccess " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.i(TAG, "register onFailure " + s + " " + s1);
            }
        });
    }

    public void addAlias(String alias, String type) {
        if (mPushAgent == null) {
            return;
        }
        mAlias = alias;
        mAliasType = type;
        mPushAgent.addAlias(alias, type, (isSuccess, message) -> LogUtils.i(TAG, "addAlias " + isSuccess + " " + message));
    }

    public void loginOut() {
        if (mPushAgent == null || mAlias == null) {
            return;
        }
        mPushAgent.deleteAlias(mAlias, mAliasType, (isSuccess, message) -> LogUtils.i(TAG, "deleteAlias " + isSuccess + " " + message));
        // Cleared at once, without waiting for the delete callback, so a second loginOut returns
        // early.
        mAlias = null;
    }
}
