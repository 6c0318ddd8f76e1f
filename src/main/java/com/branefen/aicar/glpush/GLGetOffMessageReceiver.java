/*
 * Logs the title and content of broadcasts whose action is the offline-message action. Broadcasts
 * with any other action are ignored, and the value extra is read but never stored or used.
 */
package com.branefen.aicar.glpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.manager.GLLoginManager;

/**
 * @Description: 接收离线消息
 */

public class GLGetOffMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //离线消息
        if (GLLoginManager.ACCEPT_RECEIVER_OFF_MESSAGE_NOTIFICATION.equals(action)) {
            String title = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE);
            String content = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT);
            intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE);
            LogUtils.i(new Object[]{"OffMsg", "离线数据推送标题title = " + title + ", 推送内容content = " + content});
        }
    }
}
