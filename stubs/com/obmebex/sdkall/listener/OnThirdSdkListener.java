/*
 * Stand-in for the aggregation framework's OnThirdSdkListener (a host program, not rebuilt): the
 * results that a plug-in reports to the host.
 */
package com.obmebex.sdkall.listener;

import com.obmebex.sdkall.entity.CallbackInfo;

public interface OnThirdSdkListener {
    void onInitSucces();

    void onInitFail(String msg, int code);

    void onLoginSuccess(CallbackInfo info);

    void onLoginFail(String msg, int code);

    void onLogoutSuccess();

    void onPaySuccess(String orderId);

    void onPayFail(String msg, int code);

    void onExitSuccess();
}
