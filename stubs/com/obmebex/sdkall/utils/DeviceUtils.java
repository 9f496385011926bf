/*
 * Stand-in for the aggregation framework's DeviceUtils (a host program, not rebuilt): the OAID as
 * the aggregator keeps it, in SharedPreferences "qy" under "oaid".
 */
package com.obmebex.sdkall.utils;

import android.content.Context;

public class DeviceUtils {
    public static String getOAID(Context context) {
        return context.getSharedPreferences("qy", Context.MODE_PRIVATE).getString("oaid", "");
    }
}
