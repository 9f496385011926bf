/*
 * Holds process-wide boolean switches as public static fields, so any code can read or change
 * debug mode, log output, HTTP test mode and login layout.
 */
package com.nordetix.dkw.sdk.manage;

public class AppOnOffManage {
    /** 用来区分是否是测试包，对应 debug 权限*/
    public static boolean isDebug=false;
    /**隐藏快速登录(手机号码一件登录)*/
    public static boolean isHideQuickLogin;
    /**用来控制显示是否开启日志打印*/
    public static boolean isShowLog=false;
    /**登录界面一键登录移至右方*/
    public static boolean isLoginViewReverse = false;
    /** 是否http测试文档 */
    public static boolean isHttpTest = false;
    /**显示HTTP的日志 */
    public static boolean isShowHttpLog = false;
}
