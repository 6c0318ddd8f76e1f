/*
 * Turns each incoming push message into either an in-app broadcast or a system notification, and
 * hands offline messages to the host app by broadcast. setUpNotification first checks whether the
 * app is in the foreground. If it is, the title, content, value and message id go to a receiver in
 * the host package. Otherwise posting is gated on openNotificationChannel, the one shared
 * NotificationCompat.Builder is filled, and the notification is posted under a rotating id. Every
 * Context comes from GLPushManager, so its context must be set before this class loads, because
 * the eager singleton runs init at that moment.
 */
package com.branefen.pushsdk.manager;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.R;
import com.branefen.pushsdk.receiver.GLMessageClickedReceiver;
import com.branefen.pushsdk.tools.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * description： 控制通知栏消息展示主要类
 */

public class GLNotifiactionManager {

    private static String TAG = GLNotifiactionManager.class.getSimpleName();

    /**
     * Id of the most recently posted notification. It starts at 1001, and each posted notification
     * advances it by one, wrapping from 2000 back to 1001. At most 1000 ids stay distinct before
     * an older notification is replaced.
     */
    private int NOTIFICATION_FLAG = 1001;

    /**
     * Created when the class loads, which runs init immediately; the locked null check in
     * getInstance only builds a new instance if this field is null.
     */
    private static GLNotifiactionManager mGLNotificationManager = new GLNotifiactionManager();

    /**
     * Method and field names looked up by reflection on AppOpsManager in isNotificationEnabled on
     * releases before Android 7.0.
     */
    public static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    public static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private NotificationManager  mNotificationManager;

    /**
     * One builder is reused for every notification, and each setUpNotification call overwrites its
     * title, text and intent before building, so calls must not run concurrently.
     */
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    /**
     * The builder, the permission check and channel creation all use this id, so they must stay on
     * the same value.
     */
    private final String CHANNEL_ID = "1000";

    private GLNotifiactionManager() {
        init();
    }

    public static GLNotifiactionManager getInstance() {
        if (mGLNotificationManager == null) {
            synchronized (GLNotifiactionManager.class) {
                if (mGLNotificationManager == null) {
                    mGLNotificationManager = new GLNotifiactionManager();
                }
            }
        }
        return mGLNotificationManager;
    }

    /**
     * Caches the system NotificationManager and creates the builder, passing the channel id on
     * Android 8.0 and later, where every notification must belong to a channel.
     */
    private void init() {
        mNotificationManager = (NotificationManager) GLPushManager.getInstance().getMyContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0以上需要使用NotificationChannel
            mBuilder = new NotificationCompat.Builder(GLPushManager.getInstance().getMyContext(), CHANNEL_ID);
        }else {
            mBuilder = new NotificationCompat.Builder(GLPushManager.getInstance().getMyContext());
        }
    }

    /**
     * description：库推送消息展示通知栏设置
     * param：{title：标题，content：内容，value：属性，msgId：消息ID}
     *
     */
    public void setUpNotification(String title, String content, String value, String msgId) {

        LogUtils.i(TAG, "接收到推送通知， title = " + title);

        // Rebuilds a missing builder; init also refreshes the NotificationManager reference.
        if (mBuilder == null) {
            init();
        }
        // When the app is in the foreground no notification is shown, and the message goes to the
        // host app by broadcast instead.
        if (Tools.isTopActivity(GLPushManager.getInstance().getMyContext())) {

            LogUtils.i(TAG, "Tools.isTopActivity 11111 ");
            Intent intent1 = new Intent();
            intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE, title);
            intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT, content);
            intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE, value);
            intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID, msgId);
            intent1.setAction(GLLoginManager.ACCEPT_RECEIVER_NOTIFICATION);
            // From Android 8.0, broadcasts to manifest-declared receivers must name their
            // component, so the intent targets the host package's glpush.GLAcceptReceiver; older
            // releases deliver by action alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String pakName = GLPushManager.getInstance().getMyContext().getPackageName();
                intent1.setComponent(new ComponentName(pakName, pakName + ".glpush.GLAcceptReceiver"));
                GLPushManager.getInstance().getMyContext().sendBroadcast(intent1);
                LogUtils.i(TAG, "发送广播， intent1，pakName = " + pakName);
            } else {
                GLPushManager.getInstance().getMyContext().sendBroadcast(intent1);
            }
        } else {
            LogUtils.i(TAG, "准备进行推送， mBuilder = " + mBuilder);
            Tools.getAppIcon(GLPushManager.getInstance().getMyContext());
            String appName = Tools.getAppName(GLPushManager.getInstance().getMyContext());

            // The shown title joins app name and message title with a hyphen, e.g. app name Demo
            // and title Hello give Demo-Hello.
            String pushTitle = appName + "-" + title;
            LogUtils.i(TAG, "准备进行推送， appName = " + appName);
            LogUtils.i(TAG, "准备进行推送， pushTitle = " + pushTitle);


            // Tapping the notification broadcasts this intent to GLMessageClickedReceiver with the
            // same four extras the foreground path sends.
            Intent intent = new Intent(GLPushManager.getInstance().getMyContext(), GLMessageClickedReceiver.class);
            intent.setAction(GLMessageClickedReceiver.RECEIVER);
            intent.putExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE, title);
            intent.putExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT, content);
            intent.putExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE, value);
            intent.putExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID, msgId);
            // The request code is the notification id this message will be posted with, so each
            // shown notification keeps its own PendingIntent and extras.
            int PUSH_ID = NOTIFICATION_FLAG < 2000 ? NOTIFICATION_FLAG + 1 : 1001;
            // FLAG_UPDATE_CURRENT replaces the extras when a PendingIntent with this request code
            // still exists, which happens after the ids wrap. For example, with the counter at
            // 2000, PUSH_ID is 1001 and the notification is posted as 1001.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(GLPushManager.getInstance().getMyContext(), PUSH_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // When notifications are blocked, the user is sent to settings and the message is
            // dropped. Returning here leaves the counter unchanged, so the next message reuses the
            // same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean openNotificationChannel = openNotificationChannel(GLPushManager.getInstance().getMyContext(), mNotificationManager, CHANNEL_ID);
                if (!openNotificationChannel) {
                    return;
                }
            }

            // setDefaults(-1) is DEFAULT_ALL (sound, vibration, lights) and priority 0 is
            // PRIORITY_DEFAULT.
            mBuilder.setContentTitle(pushTitle)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.notify_logo)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(0)
                    .setDefaults(-1)
                    .setContentIntent(pendingIntent);

            LogUtils.i(TAG, "准备进行推送， pushTitle1 = " + pushTitle);

            // On the first message the channel check above finds no channel and passes, and the
            // channel is created here. Re-creating an existing channel keeps the importance the
            // user chose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "消息类型", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }


            mNotification = mBuilder.build();
            // Assigning rather than OR-ing replaces every flag that build set with auto-cancel
            // alone.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // Advances the counter exactly as PUSH_ID was computed, so the posted id equals the
            // PendingIntent request code.
            if (NOTIFICATION_FLAG < 2000){
                NOTIFICATION_FLAG = NOTIFICATION_FLAG + 1;
            }else{
                NOTIFICATION_FLAG = 1001;
            }
            LogUtils.i(TAG, "准备进行推送， title = " + title);
            mNotificationManager.notify(NOTIFICATION_FLAG,mNotification);
        }
    }


    /**
     * Returns false after opening the app's notification settings when notifications are off for
     * the app. On Android 8.0+ it also returns false, after opening the channel page, when the
     * channel's importance is IMPORTANCE_NONE. It returns true when the channel does not exist yet
     * or on older releases.
     */
    public static Boolean openNotificationChannel(final Context context, final NotificationManager mNotificationManager, String channelId) {
        if (!isNotificationEnabled(context)) {
            toNotifySetting(context, null);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0手机以上
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                return true;
            }
            //如果通知渠道未打开
            if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                toNotifySetting(context, notificationChannel.getId());
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 前往通知设置页
     */
    public static void toNotifySetting(Context context, String id) {
        // Picks the most specific settings screen the release supports. On 8.0+ that is the
        // channel page when an id is given and the app notification page otherwise. On 5.0 to 7.1
        // it is the app page with extras app_package and app_uid, on 4.4 the app details page, and
        // below that general settings.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(id)) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, id);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else {
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        context.startActivity(intent);
    }

    /**
     * 判断通知是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        // From Android 7.0 the compat call answers directly. Before that, the result comes from
        // AppOpsManager.checkOpNoThrow, reached by reflection, using the op code read from the
        // OP_POST_NOTIFICATION field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method m = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) m.invoke(mAppOps, value, context.getApplicationInfo().uid, context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure counts as disabled, so openNotificationChannel then opens
        // settings and drops the message.
        return false;
    }

    /**
     * description：离线消息通过广播分发
     * param：{title：标题，content：内容，value：属性}
     *
     */
    public void setOffMessageNotification(String title, String content, String value) {
        LogUtils.i(TAG, "setOffMessageNotification in ");
        Intent intent1 = new Intent();
        intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_TITLE, title);
        intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_CONTENT, content);
        intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_VALUE, value);
        // Unlike the foreground path, msgId is always empty here, and the action marks the message
        // as offline.
        intent1.putExtra(GLLoginManager.ACCEPT_RECEIVER_MSG_ID, "");
        intent1.setAction(GLLoginManager.ACCEPT_RECEIVER_OFF_MESSAGE_NOTIFICATION);

        // Uses the same explicit-component rule as setUpNotification, aimed at
        // glpush.GLGetOffMessageReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String pakName = GLPushManager.getInstance().getMyContext().getPackageName();
            intent1.setComponent(new ComponentName(pakName, pakName + ".glpush.GLGetOffMessageReceiver"));
            GLPushManager.getInstance().getMyContext().sendBroadcast(intent1);
            LogUtils.i(TAG, "发送广播， intent1，pakName = " + pakName);
        } else {
            GLPushManager.getInstance().getMyContext().sendBroadcast(intent1);
        }

    }
}
