/*
 * Checks whether a time in milliseconds falls on the current day in the device's default time
 * zone.
 */
package com.nordetix.dkw.sdk.utils;

import java.util.Calendar;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * @return 给定时间是否与当前时间在同一天
     */
    public static boolean isNow(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Both the year and the day of the year must match, so the same calendar date in another
        // year is not counted as today.
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
