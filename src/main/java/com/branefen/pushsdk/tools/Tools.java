/*
 * Static helpers for the SDK's Android side. They cover device and app identity: the device id or
 * ANDROID_ID, the app key and channel secret from manifest meta-data, and the version name, label
 * and icon. There are also drawable-to-bitmap and time helpers, a reflective lookup of resource
 * ids in the host app's R classes, and a check of the front task. A user flag and the app version
 * are kept in the private SharedPreferences file GL_PUSH_LOGIN. Most lookups return "", null or 0
 * instead of throwing when the context is null or a query fails; getUserFlag, getAppVersion and
 * isTopActivity do not check for a null context.
 */
package com.branefen.pushsdk.tools;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.common.PushCommon;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Tools {

    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String imei;

        // From API 29, ordinary apps cannot read device IDs, so ANDROID_ID is returned instead.
        // Below that, API 23+ returns "" without READ_PHONE_STATE, and the result can be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Runtime permissions exist only from API 23, so only that range needs the explicit
            // READ_PHONE_STATE check; older versions grant it at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("", new Object[]{" Manifest.permission.READ_PHONE_STATE)= false"});
                    return "";
                } else {
                    imei = tm.getDeviceId();
                }
            } else {
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    public static String getAppKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // PushCommon.isRelease_V picks the release key or the test key. A missing key
                // gives null, not "", because Bundle.getString returns null for absent keys.
                return info.metaData.getString(PushCommon.isRelease_V ? "GLPUSH_APPKEY" : "GLPUSH_APPKEY_TEST");
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getChannelSecret(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Same lookup as getAppKey, with the channel secret keys; the same
                // null-versus-empty behaviour applies.
                return info.metaData.getString(PushCommon.isRelease_V ? "GLPUSH_CHANNEL_SECRET" : "GLPUSH_CHANNEL_SECRET_TEST");
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getVersonCode(Context context) {
        if (context == null || getPackageInfo(context) == null)
            return "";
        // getPackageInfo runs twice, each time as a fresh PackageManager query. versionName can be
        // null when the manifest sets none.
        return getPackageInfo(context).versionName;
    }

    public static String getAppName(Context context) {
        if (context == null || getPackageInfo(context) == null) {
            return "";
        } else {
            PackageManager packageManager = context.getPackageManager();
            // loadLabel falls back to the package name when the application has no label.
            return getPackageInfo(context).applicationInfo.loadLabel(packageManager).toString();
        }
    }

    public static Drawable getAppIcon(Context context) {
        if (context == null || getPackageInfo(context) == null) {
            return null;
        } else {
            PackageManager packageManager = context.getPackageManager();
            // loadIcon falls back to the system's default application icon when the app sets none.
            return getPackageInfo(context).applicationInfo.loadIcon(packageManager);
        }
    }

    /**
     * Returns null for a null context or when the lookup throws. Flags of 0 request no extra
     * sections, which is enough for versionName and applicationInfo.
     */
    private static PackageInfo getPackageInfo(Context context) {

        if (context != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageInfo;
        }
        return null;
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying it, renders a NinePatchDrawable at its
     * intrinsic size, and returns null for every other type. Null input also gives null, since
     * instanceof is false for null.
     */
    public static Bitmap Drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // setBounds must come before draw; otherwise the drawable has empty bounds and paints
            // nothing onto the canvas.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    // 获取系统时间，格式为 时:分
    public static String getCurrentTime() {
        String currentTime; // 后面拼接的时间
        Calendar cal = Calendar.getInstance();

        String hour, minute; // 显示的时，分
        int tag_hour = cal.get(Calendar.HOUR_OF_DAY);
        int tag_minute = cal.get(Calendar.MINUTE);
        // Pads single digits, so 9:05 becomes "09:05". HOUR_OF_DAY runs from 0 to 23, so midnight
        // shows as "00".
        if (tag_hour >= 0 && tag_hour < 10) {
            hour = "0" + tag_hour;
        } else {
            hour = "" + tag_hour;
        }
        if (tag_minute >= 0 && tag_minute < 10) {
            minute = "0" + tag_minute;
        } else {
            minute = "" + tag_minute;
        }
        currentTime = hour + ":" + minute;

        return currentTime;
    }


    /**
     * Reads a public static field of the host app's R inner class by reflection: name picks the
     * class and type the field, so ("drawable", "icon") reads R$drawable.icon. Field.get ignores
     * its argument for static fields. Any failure, including a null context or a missing class or
     * field, logs the message and returns 0.
     */
    public static int getId(Context context, String name, String type) {
        int id = 0;
        Class clz = null;
        try {
            clz = Class.forName(context.getPackageName() + ".R$" + name);
            Field field = clz.getField(type);
            id = Integer.parseInt(field.get(field.getName()).toString());
            LogUtils.e("getIdByReflection error", new Object[]{"通过返回获取到icon的id为：" + id});
        } catch (Exception e) {
            LogUtils.e("getIdByReflection error", new Object[]{e.getMessage()});
        }
        return id;

    }

    /**
     * Compares the package of the first running task's top activity with this app's package name;
     * an empty task list gives false.
     */
    public static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            if (packageName.equals(componentName.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * Equal to timeEnd minus timeStart in milliseconds; the Date wrappers do not change the
     * values, and the result is negative when the end is earlier.
     */
    public static long getCountTime(long timeStart, long timeEnd) {
        Date d1 = new Date(timeStart);//开始时间
        Date d2 = new Date(timeEnd);//结束时间
        return d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
    }

    /**
     * 保存当前用户登录唯一标识
     *
     * @param userFlag
     */
    public static void saveUserFlag(Context context, String userFlag) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("GL_PUSH_LOGIN",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userflag", userFlag);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUserFlag call right after already sees the new value.
        editor.apply();
    }

    /**
     * 当前登录用户唯一标识
     */
    public static String getUserFlag(Context context) {
        // Returns "" when no flag has been saved. The same GL_PUSH_LOGIN file also holds
        // appVersion under its own key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("GL_PUSH_LOGIN",
                context.MODE_PRIVATE);
        return sharedPreferences.getString("userflag", "");
    }

    /**
     * 保存应用版本
     *
     * @param appVersion
     */
    public static void saveAppVersion(Context context, String appVersion) {
        // A null context makes this a silent no-op, matching saveUserFlag's early return.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("GL_PUSH_LOGIN",
                    context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("appVersion", appVersion);
            editor.apply();
        }
    }

    /**
     * 已保存的应用版本
     */
    public static String getAppVersion(Context context) {
        // Returns "" until saveAppVersion has stored a value.
        SharedPreferences sharedPreferences = context.getSharedPreferences("GL_PUSH_LOGIN",
                context.MODE_PRIVATE);
        return sharedPreferences.getString("appVersion", "");
    }
}
