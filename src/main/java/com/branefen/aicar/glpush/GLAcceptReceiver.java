/*
 * Receives push broadcasts carrying a JSON payload, parses the payload into a PushContentBean and
 * decides whether to act on it now or queue it. In the foreground, once GLPushMsgHandlerManager
 * reports the first page loaded, types "17" and "20" navigate straight away, type "30" goes to
 * handlePudJlyPushMsg, and any other type shows a PushDialog whose confirm button navigates.
 * Before the first page loads, or while in the background, messages are queued for replay. Type
 * "30" with the notify flag is the exception: it is handled at once even in the background. The
 * messagePkg field holds the parsed message, and the helper methods and the dialog callback read
 * it later.
 */
package com.branefen.aicar.glpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AppConstants;
import com.branefen.aicar.helper.CaptureDialogHelper;
import com.branefen.aicar.msg.SysMsgCenterManager;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.views.dialogs.PushDialog;
import com.branefen.commonres.util.AppUtils;
import com.branefen.dao.bean.PushContentBean;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;
import com.branefen.pushsdk.manager.GLLoginManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 接收并处理 GLLoginManager 下发的推送通知消息的广播接收器。
 */

public class GLAcceptReceiver extends BroadcastReceiver {
    private static final String TAG = GLAcceptReceiver.class.getSimpleName();
    /**
     * Last parsed payload, shared by onReceive, handlePudJlyPushMsg and the dialog's confirm
     * callback, which reads it when clicked rather than when the dialog was built.
     */
    private PushContentBean messagePkg = null;
    /**
     * Taken from each broadcast's extra, defaulting to false, and read in handlePudJlyPushMsg to
     * force the capture dialog and bring MainActivity forward.
     */
    private Boolean notify_flag = false;

    private Context mContext;
    /**
     * Held so that a dialog still showing when the next push arrives can be dismissed before a new
     * one is built.
     */
    private PushDialog mPushDialog = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        if (GLLoginManager.ACCEPT_RECEIVER_NOTIFICATION.equals(action)) {
            String title = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE);
            String content = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT);
            String value = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE);
            String msgId = intent.getStringExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID);
            notify_flag = intent.getBooleanExtra(GLLoginManager.ACCEPT_RECEIVER_NOTIFIY_FLAG,false);
            LogUtils.i(new Object[]{TAG , "收到推送消息: title=" + title + ",content=" + content + ",value=" + value + ",msgId=" + msgId + ",notify_flag=" + notify_flag});

            // A broadcast with an empty value extra is only logged, never dispatched or queued.
            if (!TextUtils.isEmpty(value)) {
                try {
                    messagePkg = new Gson().fromJson(value, PushContentBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gson returns null for the JSON literal null, and parse exceptions are only
                // printed, so this guard stops processing when no bean was produced.
                if (messagePkg == null) return;
                // The message id travels as a separate extra, so it is copied onto the bean for
                // the clicked-message report made later.
                messagePkg.setMsgId(msgId);
                LogUtils.i(new Object[]{TAG , "收到推送消息内容，" + "messagePkg=" +
                                messagePkg.toString() +
                                ",content=" + messagePkg.getContent() +
                                ",value=" + messagePkg.getValue() +
                                ",msgId=" + messagePkg.getMsgId() +
                                ",type=" + messagePkg.getType() +
                                ",pushType=" + messagePkg.getPushType()});
                if (AppUtils.isAppInForeground()) {
                    // While the first page is not loaded, the message waits in the manager's list;
                    // setFirstPageLoaded later replays it through pushToIntent with isBroadcast
                    // true.
                    if (GLPushMsgHandlerManager.getInstance().isFirstPageLoaded()) {
                        String type = messagePkg.getType();
                        if ("17".equalsIgnoreCase(type) || "20".equalsIgnoreCase(type)) {
                            // Here isBroadcast is false, unlike the dialog and replay paths, which
                            // pass true.
                            GLPushMsgHandlerManager.getInstance().pushToIntent(mContext, messagePkg, false);
                        } else if ("30".equalsIgnoreCase(type)) {
                            handlePudJlyPushMsg();
                        } else {
                            showDialog(mContext, content,title);
                        }
                    } else {
                        GLPushMsgHandlerManager.getInstance().addMsgIntoList(messagePkg);
                    }
                } else {
                    LogUtils.i(new Object[]{TAG, "into 111 "});
                    // Backgrounded type "30" messages bypass the queue only when the notification
                    // flag is set; without it they are queued like every other type.
                    if (notify_flag &&"30".equals(messagePkg.getType())) {
                        handlePudJlyPushMsg();
                    } else {
                        GLPushMsgHandlerManager.getInstance().addMsgIntoList(messagePkg);
                    }
                }
            }
        }
    }

    /**
     * 处理平台下发的Jly系统推送消息
     */
    private void handlePudJlyPushMsg() {
        if (null != messagePkg) {
            String value = messagePkg.getValue();
            // Returns when value is empty or holds the text "null", because the inner
            // system-message JSON lives in the payload's value field.
            if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) return;
            PushJlySysMsgBean pushJlySysMsgBean = null;
            try {
                Gson gson = new Gson();
                pushJlySysMsgBean = gson.fromJson(value, PushJlySysMsgBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == pushJlySysMsgBean) {
                LogUtils.d(TAG, "handlePudJlyPushMsg  pushJlySysMsgBean == null");
                return;
            }

            //消息ID记录到已点击推送列表
            List<String> strId = new ArrayList<>();
            strId.add(messagePkg.getMsgId());
            // The id is recorded as clicked before the reason is checked, so the record is made
            // even when no reason branch below matches.
            GLLoginManager.getInstance().setClickMsgId(strId);

            int iReportReason = pushJlySysMsgBean.getReportReason();

            // Worked example of the window check with endTime 1000 and startTime 5000: at now
            // 4000, the elapsed 3000 is not greater than 5000, so state becomes true and endTime
            // resets to 0. At now 10000, 9000 is greater, so state is false and the message is
            // only posted.
            if (2 == iReportReason || 4 == iReportReason) {
                // 在时间窗口内或由通知点击进入时直接弹出抓拍对话框
                boolean state = System.currentTimeMillis() - AppConstants.endTime
                        > AppConstants.startTime;
                if (state) {
                    state = false;
                } else {
                    state = true;
                    AppConstants.endTime = 0;
                }
                if (notify_flag) {
                    state = true;
                    Intent i = new Intent(mContext, MainActivity.class);
                    // The receiver's context is not an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
                String deviceType;
                if (state) {
                    String msgUrl = pushJlySysMsgBean.getUrl();
                    deviceType = BindDevicesManager.getInstance().getDeviceTypeId();
                    LogUtils.d(TAG, "showCaptureDialog,deviceType =" + deviceType + ",iReportReason="
                            + iReportReason + ",msgUrl =\n" + msgUrl);
                    // The boolean argument is true only for reason 2 and false for reason 4.
                    CaptureDialogHelper.getInstance().showCaptureDialog(msgUrl, 2 == iReportReason, deviceType);
                } else {
                    CaptureDialogHelper.getInstance().postPushMessage(pushJlySysMsgBean, 2 == iReportReason);
                }
            } else if (15 == (iReportReason)) {
                SysMsgCenterManager.getInstance().notifyRecvSysMsg(pushJlySysMsgBean);
            } else if (16 == iReportReason) {
                EventBus.getDefault().post(pushJlySysMsgBean);
            } else if (17 == iReportReason) {
                EventBus.getDefault().post(pushJlySysMsgBean);
            } else if (18 == iReportReason) {
                DvrSettingsManager.getInstance().getDeviceSettings(pushJlySysMsgBean.getSn());
            }
        }
    }

    private void showDialog(Context context, String message, String title) {
        // Only a dialog that is showing is dismissed and dropped; a non-showing instance is kept
        // and reused with new text.
        if (mPushDialog != null) {
            if (mPushDialog.isShowing()) {
                mPushDialog.dismiss();
                mPushDialog = null;
            }
        }

        if (mPushDialog == null) {
            // On Android O and later the dialog is created without the receiver context; earlier
            // versions pass it in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mPushDialog = PushDialog.createDialog();
            } else {
                mPushDialog = PushDialog.createDialog(context);
            }
        }

        if (mPushDialog == null) {
            LogUtils.i(new Object[]{TAG, "showDialog PushUpdateClickCallback mPushDialog == null "});
            return;
        }

        try {

            mPushDialog.setMessage(message);
            mPushDialog.setTitle(title);
            // Both buttons clear mPushDialog so the next push builds a fresh dialog. Confirm
            // routes the message through pushToIntent with isBroadcast true.
            mPushDialog.setBack(new PushUpdateClickCallback() {
                @Override
                public void ok() {
                    mPushDialog = null;
                    GLPushMsgHandlerManager.getInstance().pushToIntent(context, messagePkg, true);
                }

                @Override
                public void cancel() {
                    mPushDialog = null;
                }
            });
            mPushDialog.setCancelable(true);
            mPushDialog.setVisibility(true);
            mPushDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
