/*
 * Reads the screen's width, height and orientation from the context's resources. It also passes
 * requests for RelativeLayout position rules on to the FloatManage instance.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordetix.dkw.sdk.manage.FloatManage;

/**
 * 屏幕尺寸、方向工具类
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Values are in pixels, not dp; divide by the display density to get dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        // Any other orientation, whether landscape or undefined, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 给RelativeLayout中的子view添加位置规则
     */
    public static RelativeLayout.LayoutParams addRuleByView(View view, int verb, int id) {
        return FloatManage.getInstance().addRuleByView(view, verb, id);
    }
}
