/*
 * Integer error codes, grouped by leading digits: 10000 to 10002 for init, login and
 * register/bind, 11001 for network, 12001 for JSON parsing, and 13001 to 13003 for payment. The
 * sub-login, sub-add, real-name and verify-code codes (1003 to 1006) have four digits, so they
 * fall outside the five-digit groups.
 */
package com.nordetix.dkw.sdk.info;

//当前类：定义错误码
public class ErrorInfo {
    /**
     * 初始化错误码
     */
    public static final int INIT_ERROR_CODE = 10000;
    /**
     * 登录错误码
     */
    public static final int LOGIN_ERROR_CODE = 10001;
    /**
     * 注册/绑定的错误码
     */
    public static final int REGIST_ERROR_CODE = 10002;
    /**
     * 网络错误码
     */
    public static final int NET_ERROR_CODE = 11001;
    /**
     * json 解析 失败
     */
    public static final int JSON_ERROR_CODE = 12001;
    /**
     * 支付错误：
     */
    public static final int PAY_INFO_NULL_ERROR = 13001;//入参:支付信息为空
    public static final int PAY_INFO_DATA_NULL_ERROR = 13002;//支付信息不完整
    public static final int PAY_ERROR = 13003;//支付错误码


    /**
     * 子登陆错误
     */
    public static final int SUB_LOGIN_ERROR_CODE = 1003;
    /**
     * 子添加错误
     */
    public static final int SUB_ADD_ERROR_CODE = 1004;
    /**
     * 实名认证错误
     */
    public static final int REAL_NAME_ERROR_CODE = 1005;

    /**
     * 手机验证码错误
     */
    public static final int VERIFY_CODE_ERROR_CODE = 1006;
}
