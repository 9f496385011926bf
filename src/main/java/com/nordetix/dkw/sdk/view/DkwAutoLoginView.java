/*
 * Runs an automatic login from locally stored credentials. It reads the saved login info, shows a
 * loading dialog and calls UserConnectManage.autoLogin. When the reply arrives, it moves to the
 * main thread to close the dialog and open the login screen with the reply and the saved phone in
 * a Bundle.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.callback.DkwThreadCallback;
import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.manage.UserConnectManage;

import java.util.HashMap;

/**
 * 自动登录：用本地保存的登录信息请求自动登录，结果交给登录界面处理
 */
public class DkwAutoLoginView {

    public static void startAutoLogin(final Activity activity) {
        // The keys userId, loginToken, logintime and phone are read from this map below; a missing
        // key passes null on.
        final HashMap<String, String> loginInfo = NordeTixSqliteUtils.getInstance().getUserLoginInfo();
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        UserConnectManage.getInstance().autoLogin(loginInfo.get("userId"), loginInfo.get("loginToken"), "",
                loginInfo.get("logintime"), new DkwThreadCallback<LoginBean>() {
                    @Override
                    public void onResult(final LoginBean loginBean) {
                        // The dialog and activity calls are posted to the main looper, so they run
                        // on the UI thread whatever thread delivers the reply.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // 登录界面的普通登录页读取 loginResult 和 userName 后直接处理登录结果
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("loginResult", loginBean);
                                bundle.putString("userName", loginInfo.get("phone"));
                                DkwLoginView.gotoLoginActivity(activity, DkwGameSdk.getInstance().getZySdkCallback(), false, bundle);
                            }
                        });
                    }
                });
    }
}
