/*
 * Declares everything a game calls on the SDK: start-up, login and account switch, payment, role
 * reporting, exit, real-name query, logout and a floating view, plus hooks for the host Activity's
 * lifecycle and results. A NordeTixCallback is passed to initSdk and also has its own getter and
 * setter, while doExit takes a separate DkwExitCallback.
 */
package com.nordetix.dkw.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.nordetix.dkw.sdk.callback.DkwExitCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.info.NordeTixConstant;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;

public interface DkwGameSdkInterface {

    /**
     * Three overloads: plain, with a NordeTixConstant holding debug, server key and game, or with an
     * advertising id.
     */
    public void initSdk(Activity activity, NordeTixCallback zySdkCallback);

    public void initSdk(Activity activity, NordeTixConstant zhongYueConstant, NordeTixCallback zySdkCallback);

    public void initSdk(Activity activity, NordeTixCallback zySdkCallback, String advertisingId);

    public NordeTixCallback getZySdkCallback();

    public void setZySdkCallback(NordeTixCallback zySdkCallback);

    public void doLogin(Activity activity);

    public void switchAccount(Activity activity);

    public void doPay(Activity activity, PayInfo payInfo);

    public void doSubmitRoleInfo(RoleInfo roleInfo);

    public void doExit(Activity activity, DkwExitCallback exitCallback);

    /**
     * Returns nothing and takes no arguments, so a caller receives no RealNameInfo from the call
     * itself.
     */
    public void getRealNameInfo();

    public void doLogout();

    public void doShowFloatView(Activity activity);

    public void doHideFloatView(Activity activity);

    /**
     * Each of these mirrors the Android Activity callback of the same name and takes that Activity
     * as its first argument.
     */
    public void onCreate(Activity activity);
    public void onStart(Activity activity);
    public void onRestart(Activity activity);
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onDestroy(Activity activity);
    public void onNewIntent(Activity activity,Intent intent);
    public void onConfigurationChanged(Activity activity,Configuration newConfig);
    public void onSaveInstanceState(Activity activity,Bundle outState);
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    /**
     * Unlike onDestroy, this takes no Activity.
     */
    public void onDestorySdk();
}
