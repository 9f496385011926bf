/*
 * Reports whether the app package held in BOX_PACKAGE is installed on the device.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * SDK 通用工具
 */
public class DkwUtils {
    private static final String BOX_PACKAGE = "com.dkw.dkwgames";

    /**
     * @return 是否已安装达咖玩盒子
     */
    public static boolean chackBoxIsInstall(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            context.getPackageManager().getPackageInfo(BOX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
