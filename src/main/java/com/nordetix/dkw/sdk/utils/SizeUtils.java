/*
 * Converts dp to pixels with the system display density.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.res.Resources;

/**
 * 尺寸转换工具类
 */
public class SizeUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 +
        // 0.5, which is cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
