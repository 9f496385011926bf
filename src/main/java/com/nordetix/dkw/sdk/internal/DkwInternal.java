/*
 * Routes the game's SDK calls to login, logout, role submission, payment, real-name lookup, exit
 * and floating-view handling, and gates startup on runtime and overlay permissions. Startup can
 * reach SdkConnectManage.init from init itself, from onRequestPermissionsResult, from
 * onActivityResult after the overlay settings screen, or from the dialog's later button. logout
 * and floatLogout run the same teardown and differ only in which callback reports the result.
 * NordeTixSetting is shared state here: its init flag gates most calls, and its heartbeat service
 * and toast timer are stopped on logout and on destroy.
 */
package com.nordetix.dkw.sdk.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.callback.DkwExitCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.info.RealNameInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.SdkConnectManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.SpUtils;
import com.nordetix.dkw.sdk.view.DkwAutoLoginView;
import com.nordetix.dkw.sdk.view.DkwExitView;
import com.nordetix.dkw.sdk.view.DkwLoginView;
import com.nordetix.dkw.sdk.view.DkwPayView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Static entry points behind the public SDK calls. Login state is read from UserInfoManage, and
 * most calls return early, with a toast, until NordeTixSetting reports that init succeeded.
 */
public class DkwInternal {

    /**
     * Set from outside through setRealNameInfo and handed unchanged to getRealNameInfo's callback.
     * It stays null until set, and logout does not clear it.
     */
    private static RealNameInfo realNameInfo;

    public static void setRealNameInfo(RealNameInfo info) {
        realNameInfo = info;
    }

    public static void init(Activity zyActivity) {
        getOaid(zyActivity);
        // If any permission is missing, the check starts a request and returns false. The
        // connection init then waits for onRequestPermissionsResult, which goes on with it whether
        // or not the player granted them. Without the overlay permission the dialog asks for it
        // first; both of its buttons lead back into the connection init.
        if (chackPermission(zyActivity)) {
            if (checkFloatPermission(zyActivity)) {
                SdkConnectManage.getInstance().init();
            } else {
                showGetFloatPremissionDialog(zyActivity);
            }
        }
        // Runs even when the checks above started a permission request or showed the dialog. The
        // direct checkFloatPermission call above reads the first-open flag before this call, while
        // a later one from onRequestPermissionsResult reads it after.
        SpUtils.saveOpenState(zyActivity);
    }

    public static void login(final Activity zyActivity, NordeTixCallback callback) {
        if (!NordeTixSetting.getInstance().isInitSuccess()) {
            Toast.makeText(zyActivity, "未初始化，请先进行初始化", Toast.LENGTH_SHORT).show();
            new IllegalStateException("请检查是否已调用initSdk方法。。。").printStackTrace();
            return;
        }
       if (zyActivity == null){
           throw new NullPointerException("login()方法中传入的 activity为null，请检查。。。");
       }
        HashMap<String, String> userLoginInfo = NordeTixSqliteUtils.getInstance().getUserLoginInfo();
        // A saved login row picks the auto-login screen, which is not given the callback. A null
        // or empty map opens the login screen with the callback, false and null.
        if (userLoginInfo != null && userLoginInfo.size() > 0) {
            DkwAutoLoginView.startAutoLogin(zyActivity);
        } else {
            // The third argument is false here and true in doPay's real-name branch.
            DkwLoginView.gotoLoginActivity(zyActivity, callback, false, null);
        }
        // Runs right after a screen is started and before any login result, so the floating view
        // is set up even if the player abandons login.
        FloatManage.getInstance().initFloatView(zyActivity);
    }

    /**
     * The order matters. The logout heartbeat is sent with the token and user name before
     * clearUserData wipes them. Deleting the stored row then keeps the next login from
     * auto-logging in, and the timer and heartbeat service are stopped. This is also called from
     * NordeTixSetting's toast timer thread, not only from the main thread.
     */
    public static void logout() {
        if (UserInfoManage.getInstance().isLogin()) {
            FloatManage.getInstance().removeFloatView();
            SdkConnectManage.getInstance().heartbeatReporting(UserInfoManage.getInstance().getAccessToken(),
                    UserInfoManage.getInstance().getUserName(), "logout");
            UserInfoManage.getInstance().clearUserData();
            NordeTixSqliteUtils.getInstance().deleteUserInfo();
            NordeTixSetting.getInstance().closeToastTimer();
            NordeTixSetting.getInstance().closeHearbeatService();
            DkwGameSdk.getInstance().getZySdkCallback().onLogoutResult(true);
        } else {
            Toast.makeText(DkwGameSdk.applicationContext, "未登录，请先登录", Toast.LENGTH_SHORT).show();
            DkwGameSdk.getInstance().getZySdkCallback().onLogoutResult(false);
        }
    }

    /**
     * Same teardown as logout. Only the callback method differs, so a change to one should be made
     * in the other as well.
     */
    public static void floatLogout() {
        if (UserInfoManage.getInstance().isLogin()) {
            FloatManage.getInstance().removeFloatView();
            SdkConnectManage.getInstance().heartbeatReporting(UserInfoManage.getInstance().getAccessToken(),
                    UserInfoManage.getInstance().getUserName(), "logout");
            UserInfoManage.getInstance().clearUserData();
            NordeTixSqliteUtils.getInstance().deleteUserInfo();
            NordeTixSetting.getInstance().closeToastTimer();
            NordeTixSetting.getInstance().closeHearbeatService();
            DkwGameSdk.getInstance().getZySdkCallback().onFloatWindowLogoutResult(true);
        } else {
            Toast.makeText(DkwGameSdk.applicationContext, "未登录，请先登录", Toast.LENGTH_SHORT).show();
            DkwGameSdk.getInstance().getZySdkCallback().onFloatWindowLogoutResult(false);
        }
    }

    /**
     * login runs whatever logout reported. When nobody was logged in, the callback first gets
     * onLogoutResult(false) and then the login flow starts.
     */
    public static void switchAccount(Activity zyActivity) {
        logout();
        login(zyActivity, DkwGameSdk.getInstance().getZySdkCallback());
    }

    public static void submitRoleInfo(RoleInfo roleInfo) {
        if (!NordeTixSetting.getInstance().isInitSuccess()) {
            Toast.makeText(DkwGameSdk.applicationContext, "未初始化，请先进行初始化", Toast.LENGTH_SHORT).show();
            new IllegalStateException("初始化失败，请检查是否已调用initSdk方法。。。").printStackTrace();
            return;
        }
        // All seven fields are required, and any null or empty one throws. This check comes before
        // the login check, so bad role data throws even when no one is logged in.
        if (TextUtils.isEmpty(roleInfo.getInfoType())
                || TextUtils.isEmpty(roleInfo.getsUserId())
                || TextUtils.isEmpty(roleInfo.getRoleId())
                || TextUtils.isEmpty(roleInfo.getRoleName())
                || TextUtils.isEmpty(roleInfo.getRoleLevel())
                || TextUtils.isEmpty(roleInfo.getServerName())
                || TextUtils.isEmpty(roleInfo.getServerId())) {
            throw new NullPointerException("上传的角色信息里有值为空，请检查。。。");
        }
        if (!UserInfoManage.getInstance().isLogin()) {
            Toast.makeText(DkwGameSdk.applicationContext, "未登录，请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        SdkConnectManage.getInstance().submitRoleInfo(roleInfo);
    }

    /**
     * Checks run in this order: init, activity, required fields, amount, login, real name. Field
     * and amount problems go to callback.onFail with PAY_INFO_NULL_ERROR. A missing init or login
     * only shows a toast and returns without calling the callback.
     */
    public static void doPay(final Activity zyActivity, PayInfo payInfo, NordeTixCallback callback) {
        if (!NordeTixSetting.getInstance().isInitSuccess()) {
            Toast.makeText(zyActivity, "未初始化，请先进行初始化", Toast.LENGTH_SHORT).show();
            new IllegalStateException("初始化失败，请检查是否已调用initSdk方法。。。").printStackTrace();
            return;
        }
        if (zyActivity == null){
            throw new NullPointerException("调用支付接口传入的activity参数为空，请检查。。。");
        }
        if (TextUtils.isEmpty(payInfo.getOrder()) || TextUtils.isEmpty(payInfo.getRoleId())
                || TextUtils.isEmpty(payInfo.getRoleName()) || TextUtils.isEmpty(payInfo.getServerId())) {
            callback.onFail(ErrorInfo.PAY_INFO_NULL_ERROR, "支付信息里有数据为空，请检查。。。");
            return;
        }
        // Only an amount of exactly zero is rejected here; a negative amount passes this check.
        if (payInfo.getAmount() == 0) {
            callback.onFail(ErrorInfo.PAY_INFO_NULL_ERROR, "支付信息中的支付金额为0，请检查是否正确，并联系我方技术。。。");
            return;
        }
        if (!UserInfoManage.getInstance().isLogin()) {
            Toast.makeText(DkwGameSdk.applicationContext, "未登录，请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // Real name is enforced only while NordeTixSetting reports the heartbeat as on. The login
        // screen is then reopened with true as its third argument instead of the pay screen.
        if (!UserInfoManage.getInstance().isReanName() && NordeTixSetting.getInstance().isOpenHeartbeat()) {
            Toast.makeText(zyActivity, "未实名，请先实名", Toast.LENGTH_SHORT).show();
            DkwLoginView.gotoLoginActivity(zyActivity, callback, true, null);
            return;
        }
        DkwPayView.startPayActivity(zyActivity, payInfo, callback);
    }

    /**
     * The result comes through the callback, not a return value. When init is missing or no one is
     * logged in, the callback is never called, and after a successful check it may receive null if
     * setRealNameInfo was never called.
     */
    public static void getRealNameInfo(NordeTixCallback zyCallback) {
        if (!NordeTixSetting.getInstance().isInitSuccess()) {
            new IllegalStateException("请检查是否已调用initSdk方法。。。").printStackTrace();
            return;
        }
        if (!UserInfoManage.getInstance().isLogin()) {
            Toast.makeText(DkwGameSdk.applicationContext, "未登录，请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        zyCallback.onRealNameResult(realNameInfo);
    }

    /**
     * Goes straight to the exit screen with no init or login check.
     */
    public static void onExit(final Activity zyActivity, DkwExitCallback zySdkCallback) {
        DkwExitView.gotoExitActivity(zyActivity, zySdkCallback);
    }

    public static void showFloatView() {
        if (UserInfoManage.getInstance().isLogin()) {
            FloatManage.getInstance().showFloatView();
        }
    }

    public static void removeFloatView() {
        if (UserInfoManage.getInstance().isLogin()) {
            FloatManage.getInstance().removeFloatView();
        }
    }

    /**
     * Unlike logout, this keeps the stored login row and fires no callback, so the next login can
     * still auto-login. The logout heartbeat is sent only while logged in, and before
     * clearUserData removes the token.
     */
    public static void onDestorySdk() {
        if (UserInfoManage.getInstance().isLogin()) {
            SdkConnectManage.getInstance().heartbeatReporting(UserInfoManage.getInstance().getAccessToken(),
                    UserInfoManage.getInstance().getUserName(), "logout");
        }
        NordeTixSetting.getInstance().closeToastTimer();
        NordeTixSetting.getInstance().closeHearbeatService();
        UserInfoManage.getInstance().clearUserData();
    }

    public static void getOaid(Activity zyActivity) {
    }


    /**
     * The overlay settings screen is started with PERMISSION_REQUEST and returns here. The
     * connection init runs whatever the outcome, and resultCode is not checked.
     */
    public static void onActivityResult(final Activity zyActivity, int requestCode, int resultCode, Intent data) {
        if (PERMISSION_REQUEST == requestCode) {
            SdkConnectManage.getInstance().init();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onSaveInstanceState(Activity activity, Bundle bundle) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // A denied permission is not asked for again here; init goes on without it.
        if (PERMISSION_REQUEST == requestCode) {
            if (checkFloatPermission(activity)) {
                SdkConnectManage.getInstance().init();
            } else {
                showGetFloatPremissionDialog(activity);
            }
        }
    }


    /**
     * The three permissions are requested as one batch. The first one found missing triggers a
     * request for all three.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * One request code serves both the runtime-permission request and the overlay settings screen,
     * so both result callbacks match on it.
     */
    private final static int PERMISSION_REQUEST = 0x20;

    /**
     * Stops at the first permission not granted and returns false. The request is asynchronous, so
     * the answer arrives later in onRequestPermissionsResult.
     */
    private static boolean chackPermission(Activity zyActivity) {
        for (int i = 0; i < permissions.length; i++) {
            int ret = ContextCompat.checkSelfPermission(zyActivity, permissions[i]);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(zyActivity, permissions, PERMISSION_REQUEST);
                return false;
            }
        }
        return true;
    }

    private static boolean checkFloatPermission(Context context) {
        //小米机型按是否首次打开判断
        LogUtil.d(DeviceUtils.getDeviceBrand());
        // The brand match is exact and case-sensitive. On a match the OS checks below are skipped
        // entirely: the result is false on first open, which leads to the dialog, and true after
        // that.
        if (DeviceUtils.getDeviceBrand().equals("XIAOMI")) {
            if (SpUtils.isFirstOpen(context)) {
                return false;
            } else {
                return true;
            }
        }
        //4.4以下直接视为有权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        //6.0以下通过反射调用AppOpsManager.checkOp检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // For a static field the argument to get is ignored, so passing the class object
                // works.
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String APP_OPS_SERVICE = (String) object;
                Object object1 = clazz.getMethod("getSystemService", String.class).invoke(context, APP_OPS_SERVICE);
                Class clazz1 = Class.forName("android.app.AppOpsManager");
                Field field1 = clazz1.getDeclaredField("MODE_ALLOWED");
                field1.setAccessible(true);
                Method method1 = clazz1.getMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) method1.invoke(object1, 24, Binder.getCallingUid(), context.getPackageName());
                int MODE_ALLOWED = field1.getInt(clazz1);
                if (result == MODE_ALLOWED)
                    return true;
                else
                    return false;
            } catch (Exception e) {
                // A missing field or method, a failed invoke, or a null result all end here as
                // false.
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager == null)
                    return false;
                int mode;
                mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
                // MODE_IGNORED also counts as allowed here, so MODE_ERRORED and MODE_DEFAULT give
                // false.
                return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
            } else {
                // This branch covers M up to but not including O.
                return Settings.canDrawOverlays(context);
            }
        }
    }

    /**
     * On O and later the intent carries no package URI. On M through N_MR1 it points at this app.
     * Below M nothing is started, so no onActivityResult follows from this path.
     */
    private static void requestSettingCanDrawOverlays(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            activity.startActivityForResult(intent, PERMISSION_REQUEST);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, PERMISSION_REQUEST);
        }
    }


    private static void showGetFloatPremissionDialog(final Activity zyActivity) {
        // The builder keeps the default cancelable setting. Back or an outside tap closes the
        // dialog without running either listener, and the connection init is not called from it
        // then.
        new AlertDialog.Builder(zyActivity)
                .setMessage("为了保证您的游戏体验，请到设置-权限下打开悬浮框权限。")
                .setNegativeButton("稍后设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkConnectManage.getInstance().init();
                    }
                })
                .setPositiveButton("打开设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The settings screen is started for a result, and the connection init
                        // follows in onActivityResult when it returns.
                        requestSettingCanDrawOverlays(zyActivity);
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets mHiddenApiWarningShown to true on the current ActivityThread through reflection. The
     * first block only looks up PackageParser$Package's String constructor and makes it
     * accessible, without calling it. A failure in either block is printed and ignored, so the
     * second block still runs if the first fails.
     */
    public static void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(invoke, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
