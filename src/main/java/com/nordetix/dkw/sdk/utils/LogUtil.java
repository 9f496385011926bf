/*
 * Writes debug, error and verbose log lines under the tag DkwSdk, or under a caller's tag for d.
 * Every line is dropped while AppOnOffManage.isShowLog is false.
 */
package com.nordetix.dkw.sdk.utils;

import android.util.Log;

import com.nordetix.dkw.sdk.manage.AppOnOffManage;

/**
 * 日志工具类，只在 AppOnOffManage.isShowLog 为 true 时输出
 */
public class LogUtil {
    private static final String TAG = "DkwSdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (AppOnOffManage.isShowLog) {
            // String.valueOf turns a null message into the text "null" instead of passing null on
            // to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (AppOnOffManage.isShowLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (AppOnOffManage.isShowLog) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
