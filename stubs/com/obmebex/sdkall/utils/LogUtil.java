/*
 * Stand-in for the aggregation framework's LogUtil (a host program, not rebuilt).
 */
package com.obmebex.sdkall.utils;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("sdkall", String.valueOf(msg));
    }
}
