/*
 * A singleton that turns push messages into navigation and holds messages that arrive before the
 * first page has loaded. GLAcceptReceiver asks isFirstPageLoaded, and queues with addMsgIntoList
 * while the answer is false. setFirstPageLoaded flips the flag and replays the queue in arrival
 * order. pushToIntent reports the message id as clicked, then starts a web page, a traffic detail
 * screen or a media fragment, depending on the message type.
 */
package com.branefen.aicar.glpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficPathDetailActivity;
import com.branefen.aicar.ui.fragment.server.TendMediaFilesFragment;
import com.branefen.aicar.ui.views.dialogs.PushDialog;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.dao.bean.PushContentBean;
import com.branefen.libaccount.AccountManager;
import com.branefen.pushsdk.manager.GLLoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 处理推送消息的跳转
 */

public class GLPushMsgHandlerManager {

    private final String TAG = GLPushMsgHandlerManager.class.getSimpleName();
    private Context mContext;
    /**
     * Becomes true in setFirstPageLoaded; while it is false, GLAcceptReceiver queues messages
     * instead of dispatching them.
     */
    private boolean isLoadingFirstPageFlag = false;
    private List<PushContentBean> pushList = new ArrayList<>();

    /**
     * The instance is created when the JVM initializes Holder, which happens on the first
     * getInstance call.
     */
    private static class Holder {
        private static final GLPushMsgHandlerManager INSTANCE = new GLPushMsgHandlerManager();
    }

    public static GLPushMsgHandlerManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public boolean isFirstPageLoaded() {
        return isLoadingFirstPageFlag;
    }

    public void setFirstPageLoaded(Context context) {
        this.isLoadingFirstPageFlag = true;
        // Each queued message is replayed with isBroadcast true, then the list is cleared so a
        // later call does not replay them again.
        if (pushList != null && pushList.size() > 0) {
            for (PushContentBean messagePkg : pushList) {
                pushToIntent(context, messagePkg, true);
            }
            pushList.clear();
        }
    }

    public void addMsgIntoList(PushContentBean messagePkg) {
        if (pushList == null) {
            pushList = new ArrayList<>();
        }
        pushList.add(messagePkg);
    }

    public void pushToIntent(Context context, PushContentBean messagePkg, boolean isBroadcast) {
        if (null == messagePkg) return;


        //上报消息ID到已点击列表
        List<String> strId = new ArrayList<>();
        // The id is reported before the type is examined, so messages with an empty, "null" or
        // unmatched type are still recorded as clicked.
        strId.add(messagePkg.getMsgId());
        GLLoginManager.getInstance().setClickMsgId(strId);

        Intent intent = new Intent();
        //下面做消息推送过来的跳转逻辑
        String type = messagePkg.getType();
        // Types other than "9", "14" and "16" match no case and start nothing.
        if (!"null".equalsIgnoreCase(type) && !TextUtils.isEmpty(type)) {
            switch (type) {
                case "9":
                    LogUtils.d(new Object[]{TAG, "-------------网页跳转--------------"});
                    String url = messagePkg.getValue();
                    // Example: a value of "a/b" becomes
                    // "a/b?source=android&phone=<mobile>&version=<short version>", while "a/b?x=1"
                    // becomes "a/b?x=1&source=android&phone=…". An empty value passes an empty url
                    // extra.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(url)) {
                        stringBuilder.append(url);
                        if (!url.contains("?")) {
                            stringBuilder.append("?");
                            stringBuilder.append("source=android");
                        } else {
                            stringBuilder.append("&source=android");
                        }
                        stringBuilder.append("&phone=");
                        stringBuilder.append(AccountManager.getInstance().getAccountMobile());
                        stringBuilder.append("&version=");
                        stringBuilder.append(AppUtils.getShortVersionName(context));
                    }
                    intent.putExtra("functionCode", 0);
                    intent.putExtra("loadFlag", false);
                    intent.putExtra("url", stringBuilder.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, MarketingPushActivity.class);
                    context.startActivity(intent);
                    break;
                case "14":
                    LogUtils.d(new Object[]{TAG, "-------收到路况详情--------------id=" + messagePkg.getValue()});
                    // The value must be a decimal integer string, because Integer.parseInt
                    // converts it into the int "id" extra.
                    if ("null".equalsIgnoreCase(messagePkg.getValue()) || TextUtils.isEmpty(messagePkg.getValue())) return;
                    intent = new Intent(context, TrafficPathDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(messagePkg.getValue()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case "16":
                    LogUtils.d(new Object[]{TAG, "-------------收到震动报警的推送通知--------id=" + messagePkg.getValue()});
                    String id = messagePkg.getValue();
                    if (!TextUtils.isEmpty(id)) {
                        // The fragment is started from the activity that PushDialog reports as its
                        // context, and nothing is opened when that is null.
                        MPaasActivity mMPaasActivity = (MPaasActivity) PushDialog.getDlgContext();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("tend_mediaid", id);
                        if (mMPaasActivity != null) {
                            mMPaasActivity.start(TendMediaFilesFragment.newInstance(mBundle), 2);
                        }

                    } else {
                        ToastHelper.showShortText("该事件暂无详情查看！");
                    }
                    break;
            }
        }
    }
}
