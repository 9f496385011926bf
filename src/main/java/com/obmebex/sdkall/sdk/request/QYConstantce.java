package com.obmebex.sdkall.sdk.request;

/**
 * pack             包名   com.dkw.qy.snfsb
 * PLATFORM_ID      第三方SDK的平台ID               500028
 * APP_ID           调用第三方SDK的参数
 * SDK_VERSION      SDK版本号
 *
 */

public class QYConstantce {

    /**
     * Package name of the channel build, kept beside the platform and app ids.
     */
    public static final String PACK = "com.dkw.qy.snfsb";
    /**
     * Not final, so getTargetPlatgormId returns whatever value this field holds at call time.
     */
    public static String PLATFORM_ID = "500028";//第三方平台ID_渠道包
    /**
        渠道的appid
     */
    public static String APP_ID = "330196";
    public static final String SDK_VERSION = "1.0.0";

}
