/*
 * Holds the backend base addresses and the endpoint paths that HttpConnectionUtils.doPost joins to
 * them. Each path picks a server action through its a query parameter.
 */
package com.nordetix.dkw.sdk.net;

/**
 * Describe: 网络请求地址配置
 */
public class HttpUrls {
    /**
     * doPost picks this or TEST_DOMAIN_NAME from the debug flag and appends one of the paths
     * below, for example DOMAIN_NAME + LOGIN.
     */
    public static final String DOMAIN_NAME = "https://sdk.api.gamesdk.example";//正式服

    public static final String TEST_DOMAIN_NAME = "https://test.api.gamesdk.example";//测试服

    /**
     * Ends at the a= parameter, so an action name must be appended for it to form a complete path.
     */
    public static final String INDEX = "/mgame_sdk_api/index.php?m=index&a=";//基础api
    public static final String REGISTER = "/mgame_sdk_api/index.php?m=index&a=regist";//注册
    public static final String LOGIN = "/mgame_sdk_api/index.php?m=index&a=login";//登录
    public static final String GET_SMS_CODE = "/mgame_sdk_api/index.php?m=index&a=getSmsCode";//获取短信验证码
    public static final String FORGET_PASSWORD = "/mgame_sdk_api/index.php?m=index&a=forgetPassword";//找回密码
    public static final String REAL_NAME = "/mgame_sdk_api/index.php?m=index&a=realNameCheck";//实名认证接口
    public static final String SUB_REGISTER = "/mgame_sdk_api/index.php?m=index&a=subRegist";//游戏后台-子账号--注册
    public static final String SUB_LOGIN = "/mgame_sdk_api/index.php?m=index&a=subLogin";//游戏后台-子账号--登陆
    public static final String SUB_RENAME = "/mgame_sdk_api/index.php?m=index&a=subReName";//游戏后台-子账号--改名
    public static final String DEL_SUB_NAME = "/mgame_sdk_api/index.php?m=index&a=delSub";//游戏后台-子账号--删除子账号
    public static final String SET_ROLE_INFO = "/mgame_sdk_api/index.php?m=index&a=setRoleInfo";//游戏后台-修改角色信息
    public static final String AUTO_LOGIN = "/mgame_sdk_api/index.php?m=index&a=autoLogin";//自动登录接口
    public static final String GET_RUNTIME_CONF = "/mgame_sdk_api/index.php?m=index&a=getSdkRuntimeConf";//请求sdk参数接口
    public static final String HEARTBEAT_REPORTING = "/mgame_sdk_api/index.php?m=index&a=heartbeatReporting";//上报用户在线状态接口

    /**
     * A complete address with its own scheme and host. The paths above have no host and only form
     * an address after a domain constant.
     */
    public static final String SUBMIT_ERROR_INFO = "http://test.logbox.example/pgame_api/index.php?m=index&a=clientLog.php";


}
