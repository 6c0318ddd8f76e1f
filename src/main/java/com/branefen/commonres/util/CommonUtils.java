/*
 * Static helpers shared across modules: the app version and files folder from the context that
 * CommonResConfig holds, timestamp formatting, dp-to-pixel conversion, lenient number parsing and
 * midnight seconds. The context-based helpers need CommonResConfig.init to have run first, as
 * AiCarApplication.onCreate does at process start. Most date helpers go through formatDate(long,
 * int), which builds a new formatter on each call. formatDateWithPattern instead reuses one shared
 * formatter under the class lock.
 */
package com.branefen.commonres.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.branefen.commonres.CommonResConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Matches exactly eleven digits whose first digit is 1.
     */
    private static Pattern phonePattern = Pattern.compile("^(1[0-9])\\d{9}$");
    /**
     * The one formatter that formatDateWithPattern reuses; it is created lazily and only touched
     * inside that synchronized method.
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * 获取app版本号
     */
    public static String getAppVersion() {

        // The package name is the one the application passed to CommonResConfig.init, its own
        // getPackageName().
        Context gContext = CommonResConfig.getContext();
        String pkName = CommonResConfig.getAppName();
        String versionName = "";
        try {
            PackageInfo pi = gContext.getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            // A failed lookup leaves the version as "" rather than null.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用内部存储路径
     */
    public static String getFilesDirPath() {
        Context gContext = CommonResConfig.getContext();
        return gContext.getFilesDir().getAbsolutePath();
    }

    /**
     * 按类型格式化时间戳
     * 类型  0:yyyy-MM-dd HH:mm:ss
     * 1:yyyy-MM-dd HH:mm
     * 2:yyyy-MM-dd
     * 3:yyyy-MM
     * 4:MM-dd HH:mm
     * 5:MM-dd
     * 6:HH:mm
     * 7:dd
     * 8:yy/MM/dd
     * 9:mm:ss
     * 10:yyyy$MM$dd$HH$mm$ss$
     * 11:yyyy年MM月dd日
     */
    public static String formatDate(long dateLong, int dateType) {

        String format;
        // Any type outside 1 to 11, including 0 and negatives, falls through to the full
        // yyyy-MM-dd HH:mm:ss form.
        if (dateType == 1) {
            format = "yyyy-MM-dd HH:mm";
        } else if (dateType == 2) {
            format = "yyyy-MM-dd";
        } else if (dateType == 3) {
            format = "yyyy-MM";
        } else if (dateType == 4) {
            format = "MM-dd HH:mm";
        } else if (dateType == 5) {
            format = "MM-dd";
        } else if (dateType == 6) {
            format = "HH:mm";
        } else if (dateType == 7) {
            format = "dd";
        } else if (dateType == 8) {
            format = "yy/MM/dd";
        } else if (dateType == 9) {
            format = "mm:ss";
        } else if (dateType == 10) {
            format = "yyyy$MM$dd$HH$mm$ss$";
        } else if (dateType == 11) {
            format = "yyyy年MM月dd日";
        } else {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // A fresh formatter per call means concurrent callers never share SimpleDateFormat's
        // mutable state.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return sDateFormat.format(new Date(dateLong));
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 通过反射屏蔽隐藏 API 调用的警告提示
     */
    public static void unlockHiddenApi() {
        // Each reflective step has its own try, so a failure in the first does not stop the
        // ActivityThread flag from being set.
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets the current ActivityThread's mHiddenApiWarningShown field to true through
            // reflection.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static synchronized String formatDateWithPattern(long millis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // If the first construction throws on a bad pattern, dateFormat stays null and the next
        // call tries construction again.
        if (null == dateFormat) {
            try {
                dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable ignore) {
            }
        } else {
            try {
                dateFormat.applyPattern(pattern);
            } catch (Throwable ignore) {
                // A pattern that applyPattern rejects gives "NULL" instead of a formatted time.
                return "NULL";
            }
        }
        // SimpleDateFormat.format(Object) accepts the boxed long as milliseconds since the epoch.
        return null == dateFormat ? "NULL" : dateFormat.format(millis);
    }
    /**
     * 安全地将字符串转换为 double 类型。
     *
     * @param value 要转换的字符串。
     * @return 转换后的 double 类型值，字符串为空时返回 0，转换失败则返回 -1。
     */
    public static double parseDoubleSafe(String value) {
        double acc = -1;
        // A null value also counts as empty here, so it gives 0 rather than -1.
        if (!TextUtils.isEmpty(value)) {
            try {
                // Double.parseDouble trims surrounding whitespace, so " 2.5" still parses.
                acc = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }else{
            acc = 0;
        }

        return acc;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return formatDate(System.currentTimeMillis(), 0);
    }

    public static String currentDateTime() {
        return getCurrentTime();
    }

    public static String formatDateTime(Date date) {
        return formatDate(date.getTime(), 0);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return formatDate(date.getTime(), 2);
    }

    /**
     * 行程统计的月份：当月 yyyy-MM（统计按月给出里程和天数）
     */
    public static String getGpsStaticParam() {
        // The month as yyyy-MM, taken from the current time.
        return formatDate(System.currentTimeMillis(), 3);
    }

    public static String getTodayDate() {
        return formatDate(new Date());
    }

    /**
     * 今天0点的秒数
     */
    public static long getTodayStartSeconds() {
        return dayStartSeconds(0);
    }

    /**
     * 昨天0点的秒数
     */
    public static long getYesterdayStartSeconds() {
        return dayStartSeconds(-1);
    }

    /** The seconds of midnight that starts the day the given number of days from today. */
    private static long dayStartSeconds(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so -1 on the first of a month lands on the
        // previous month's last day.
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight is in the default time zone; dividing by 1000 turns milliseconds into epoch
        // seconds.
        return calendar.getTimeInMillis() / 1000L;
    }
}
