/*
 * Stores two values in a private preferences file: whether the SDK has been opened before, and the
 * time a notice was dismissed for the day.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地配置（SharedPreferences）
 */
public class SpUtils {
    private static final String SP_NAME = "dkw_sdk_sp";
    private static final String KEY_OPENED = "opened";
    private static final String KEY_NOMORE_NOTICE_TIME = "nomore_notice_time";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 记录已经打开过
     */
    public static void saveOpenState(Context context) {
        // apply writes to disk in the background, but it updates the in-memory values at once, so
        // isFirstOpen returns false immediately afterwards.
        getSp(context).edit().putBoolean(KEY_OPENED, true).apply();
    }

    public static boolean isFirstOpen(Context context) {
        return !getSp(context).getBoolean(KEY_OPENED, false);
    }

    /**
     * 保存公告"今日不再提示"的时间
     */
    public static void saveNomoreNoticeTime(Context context, long time) {
        getSp(context).edit().putLong(KEY_NOMORE_NOTICE_TIME, time).apply();
    }

    public static long getNomoreNoticeTime(Context context) {
        // Returns 0 when no time was ever saved; TimeUtils.isNow treats 0 as a day long past.
        return getSp(context).getLong(KEY_NOMORE_NOTICE_TIME, 0);
    }
}
