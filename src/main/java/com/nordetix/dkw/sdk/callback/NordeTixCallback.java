package com.nordetix.dkw.sdk.callback;

import com.nordetix.dkw.sdk.info.RealNameInfo;
import com.nordetix.dkw.sdk.info.UserInfo;

/**
 * Implemented by the game to receive SDK results. onSubmitRoleInfoResult and onFail report an int
 * code with a message instead of a boolean.
 */
public interface NordeTixCallback {

    /**
     * 初始化回调
     *
     * @param isSuccess true ：成功，false：失败
     */
    void onInit(boolean isSuccess);

    /**
     * 登录回调
     *
     *  {@link UserInfo}
     */
    void onLoginResult(UserInfo userInfo);

    /**
     * 注销用户回调
     *
     * @param isSuccess true:成功，false：失败
     */
    void onLogoutResult(boolean isSuccess);

    /**
     * 支付回调
     */
    void onPayResult(String type,String content);

    /**
     * 悬浮窗注销回调
     *
     * @param isSuccess true:成功，false：失败
     */
    void onFloatWindowLogoutResult(boolean isSuccess);

    /**
     * 实名认证回调
     * @param realNameInfo 实名认证信息
     */
    void onRealNameResult(RealNameInfo realNameInfo);

    /**
     * 上传角色信息回调
     */
    void onSubmitRoleInfoResult(int result, String message);

    /**
     * SDK失败回调
     */
    void onFail(int result, String message);
}
