package com.branefen.commonres.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the app shows and sends them; the formats are CommonUtils2.formatDate's types.
 */
public class CommonUtils {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return CommonUtils2.formatDate(System.currentTimeMillis(), 0);
    }

    public static String currentDateTime() {
        return getCurrentTime();
    }

    public static String formatDateTime(Date date) {
        return CommonUtils2.formatDate(date.getTime(), 0);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return CommonUtils2.formatDate(date.getTime(), 2);
    }

    /**
     * 行程统计的月份：当月 yyyy-MM（统计按月给出里程和天数）
     */
    public static String getGpsStaticParam() {
        return CommonUtils2.formatDate(System.currentTimeMillis(), 3);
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
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }
}
