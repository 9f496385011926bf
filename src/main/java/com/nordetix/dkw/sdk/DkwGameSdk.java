/*
 * Singleton facade that a game calls to drive the DKW SDK. onApplicationCreate creates the single
 * instance and records the application context. initSdk stores the result callback and the game
 * settings in SdkGameConstantManage and then starts DkwInternal. The remaining entry points
 * forward to the matching static DkwInternal call, most of them after logging their name. One
 * field holds the result callback, and the login, payment and real-name calls hand it on, so it
 * must be set through initSdk or setZySdkCallback before those run.
 */
package com.nordetix.dkw.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.nordetix.dkw.sdk.callback.DkwExitCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.info.NordeTixConstant;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.interfaces.DkwGameSdkInterface;
import com.nordetix.dkw.sdk.internal.DkwInternal;
import com.nordetix.dkw.sdk.manage.ExceptionHander;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.utils.LogUtil;

public class DkwGameSdk implements DkwGameSdkInterface {
    /**
     * Created only by onApplicationCreate; it stays null until that runs, so getInstance called
     * earlier returns null.
     */
    private static DkwGameSdk dkwGameSdk;
    /**
     * Set by initSdk or setZySdkCallback, and passed to DkwInternal for login, payment and
     * real-name results.
     */
    private NordeTixCallback mNordeTixCallback;

    /**
     * Overwritten with the context given to each onApplicationCreate call.
     */
    public static Context applicationContext;


    private DkwGameSdk() {
    }

    /**
     * 获取SDK实例，在调用单例前，必须要先进行初始化操作
     *
     * @return 单例
     */
    public static DkwGameSdk getInstance() {
        // A missing instance is only reported by printing a stack trace; nothing is thrown, so the
        // caller gets null back and fails at its first use of it.
        if (dkwGameSdk == null) {

            new RuntimeException("未进行初始化操作，请检查是否已调用initSdk()方法。。。").printStackTrace();
        }

        return dkwGameSdk;
    }

    public static void onApplicationCreate(Context context) {
        applicationContext = context;

        // The instance and the ExceptionHander setup are created only on the first call; later
        // calls just refresh applicationContext and repeat the debug toast and dialog step.
        if (dkwGameSdk == null) {
            dkwGameSdk = new DkwGameSdk();
            ExceptionHander.getInstance().init(context);
        }
        LogUtil.d("---------------------onApplicationCreate------------------");
        // IS_DEBUG is written by initSdk from NordeTixConstant, so at this point it holds whatever
        // value was set before this call.
        if (SdkGameConstantManage.getInstance().isIS_DEBUG()) {
            Toast.makeText(context, "当前环境是测试环境，正式上线是需要更换问正式环境", Toast.LENGTH_LONG).show();
        }
        DkwInternal.closeAndroidPDialog();
    }

    @Override
    public void setZySdkCallback(NordeTixCallback zySdkCallback) {
        LogUtil.d("---------------------setZySdkCallback------------------");
        mNordeTixCallback = zySdkCallback;
    }

    @Override
    public NordeTixCallback getZySdkCallback() {
        // As in getInstance, a null callback only prints a trace, and null is still returned.
        if (mNordeTixCallback == null) {
            NullPointerException nullPointerException = new NullPointerException("请检查有没有调用initSdk方法或者有没有设置DkwSdkCallback");
            nullPointerException.printStackTrace();
        }
        return mNordeTixCallback;
    }

    @Override
    public void initSdk(Activity activity, NordeTixConstant nordeTixConstant, NordeTixCallback zySdkCallback) {
        LogUtil.d("---------------------initSdk------------------");
        // A null callback keeps any callback set earlier instead of clearing it.
        if (zySdkCallback != null) {
            setZySdkCallback(zySdkCallback);
        }
        // With no constants, as in the two shorter overloads, the debug flag, game and server key
        // keep their earlier values.
        if (nordeTixConstant != null) {
            SdkGameConstantManage.getInstance().setIS_DEBUG(nordeTixConstant.isDebug());
            SdkGameConstantManage.getInstance().setGAME(nordeTixConstant.getGame());
            SdkGameConstantManage.getInstance().setSERVER_KEY(nordeTixConstant.getServerKey());
        }
        // Runs last, after the callback and constants have been stored.
        DkwInternal.init(activity);
    }

    @Override
    public void initSdk(Activity activity, NordeTixCallback zySdkCallback) {
        initSdk(activity, null, zySdkCallback);
    }

    @Override
    public void initSdk(Activity activity, NordeTixCallback zySdkCallback, String oaid) {
        // The oaid is stored first, then initialisation proceeds with no constants.
        SdkGameConstantManage.getInstance().setOaid(oaid);
        initSdk(activity, null, zySdkCallback);
    }

    @Override
    public void doLogin(Activity activity) {
        LogUtil.d("---------------------doLogin------------------");
        // Passes the field directly rather than getZySdkCallback, so a null callback reaches
        // DkwInternal without a printed warning.
        DkwInternal.login(activity, mNordeTixCallback);
    }

    @Override
    public void doLogout() {
        LogUtil.d("---------------------doLogout------------------");
        DkwInternal.logout();
    }

    @Override
    public void switchAccount(Activity activity) {
        DkwInternal.switchAccount(activity);
    }

    @Override
    public void doSubmitRoleInfo(RoleInfo roleInfo) {
        LogUtil.d("---------------------doSubmitRoleInfo------------------");
        DkwInternal.submitRoleInfo(roleInfo);
    }

    @Override
    public void doPay(Activity activity, PayInfo payInfo) {
        LogUtil.d("---------------------doPay------------------");
        DkwInternal.doPay(activity, payInfo, mNordeTixCallback);
    }

    @Override
    public void doShowFloatView(Activity activity) {
        LogUtil.d("---------------------doShowFloatView------------------");
        // The activity argument is not passed on, because DkwInternal.showFloatView takes none;
        // the same holds for removeFloatView below.
        DkwInternal.showFloatView();
    }

    @Override
    public void doHideFloatView(Activity activity) {
        LogUtil.d("---------------------doHideFloatView------------------");
        DkwInternal.removeFloatView();
    }

    @Override
    public void getRealNameInfo() {
        LogUtil.d("---------------------getRealNameInfo------------------");
        DkwInternal.getRealNameInfo(mNordeTixCallback);
    }

    @Override
    public void doExit(Activity activity, DkwExitCallback dkwExitCallback) {
        LogUtil.d("---------------------doExit------------------");
        DkwInternal.onExit(activity, dkwExitCallback);
    }

    /**
     * Differs from onDestroy(Activity): it takes no activity and calls DkwInternal.onDestorySdk.
     */
    @Override
    public void onDestorySdk() {
        LogUtil.d("---------------------onDestorySdk------------------");
        DkwInternal.onDestorySdk();
    }

    /**
     * This and the following lifecycle methods each log and then forward their arguments unchanged
     * to the DkwInternal method of the same name, so the host activity should call each one from
     * its own matching callback.
     */
    @Override
    public void onCreate(Activity activity) {
        LogUtil.d("----------------onCreate------------------");
        DkwInternal.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("----------------onStart------------------");
        DkwInternal.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("----------------onResume------------------");
        DkwInternal.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("----------------onPause------------------");
        DkwInternal.onPause(activity);

    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("----------------onStop------------------");
        DkwInternal.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("----------------onDestroy------------------");
        DkwInternal.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("----------------onRestart------------------");
        DkwInternal.onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d("----------------onNewIntent------------------");
        DkwInternal.onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("----------------onActivityResult------------------");
        DkwInternal.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("----------------onRequestPermissionsResult------------------");
        DkwInternal.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.d("----------------onConfigurationChanged------------------");
        DkwInternal.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.d("----------------onSaveInstanceState------------------");
        DkwInternal.onSaveInstanceState(activity, outState);
    }


}
