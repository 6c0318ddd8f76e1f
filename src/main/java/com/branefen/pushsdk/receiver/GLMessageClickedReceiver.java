/*
 * Relays a notification click as a second broadcast. When the incoming action matches RECEIVER, it
 * copies the title, content, value and message id extras into a new intent, sets the notify flag
 * to true and sends it under GLLoginManager.ACCEPT_RECEIVER_NOTIFICATION. The broadcast goes
 * through the context held by GLPushManager, not the one passed to onReceive. On Android O and
 * later the intent names the host app's receiver class explicitly.
 */
package com.branefen.pushsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.manager.GLLoginManager;
import com.branefen.pushsdk.manager.GLPushManager;

public class GLMessageClickedReceiver  extends BroadcastReceiver {
    /**
     * Public and non-final, so other code can change which action this receiver accepts.
     */
    public static String RECEIVER = "111";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on RECEIVER instead of on the action avoids a NullPointerException when
        // the intent carries no action.
        if (RECEIVER.equals(intent.getAction())) {
            String title = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE);
            String content = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT);
            String value = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE);
            String msgId = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID);
            LogUtils.i(new Object[]{"GLMessageClickedReceiver", "广播接收，接收到通知 ：title = " + title + ", content = " + content + ",value = " + value + ",msgId = " + msgId});
            Intent receiverIntent = new Intent();
            receiverIntent.putExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE, title);
            receiverIntent.putExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT, content);
            receiverIntent.putExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE, value);
            receiverIntent.putExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID, msgId);
            receiverIntent.putExtra(GLLoginManager.ACCEPT_RECEIVER_NOTIFIY_FLAG, true);
            receiverIntent.setAction(GLLoginManager.ACCEPT_RECEIVER_NOTIFICATION);
            // From Android O most implicit broadcasts no longer reach manifest-declared receivers,
            // so the host app's .glpush.GLAcceptReceiver is named here; before O the action alone
            // routes the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Requires GLPushManager to already hold a context; its package name gives both
                // the target package and the receiver class prefix.
                receiverIntent.setComponent(new ComponentName(GLPushManager.getInstance().getMyContext().getPackageName(), GLPushManager.getInstance().getMyContext().getPackageName() + ".glpush.GLAcceptReceiver"));
                GLPushManager.getInstance().getMyContext().sendBroadcast(receiverIntent);
            } else {
                GLPushManager.getInstance().getMyContext().sendBroadcast(receiverIntent);
            }
        }
    }
}
