package com.nordetix.dkw.sdk.callback;

import com.nordetix.dkw.sdk.bean.LoginBean;

/**
 * 登录回调接口
 */
public interface DkwLoginCallback {

    /**
     * 快速登录成功
     *
     * @param loginBean 用户信息 {@link LoginBean}
     * @param userName 用户名
     */
    void quickLoginSucc(LoginBean loginBean, String userName);

    /**
     * 登陆成功
     */
    void loginSucc();

    /**
     * 关闭登录界面回调
     */
    void dismissLoginView();
}
