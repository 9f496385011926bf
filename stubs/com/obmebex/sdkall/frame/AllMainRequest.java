/*
 * Stand-in for the aggregation framework's AllMainRequest (a host program, not rebuilt): the base
 * class that each channel plug-in extends. The host sets its listener with setTargetsdkListener;
 * checkTokenByServer stands in for the aggregator's own server check of a login.
 */
package com.obmebex.sdkall.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obmebex.sdkall.entity.Args;
import com.obmebex.sdkall.entity.ChargeResult;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.response.LoginResponse;
import com.obmebex.sdkall.response.Response;
import com.obmebex.sdkall.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AllMainRequest {
    /** The request id that the token check hands to loadData2. */
    public static final int CHECK_TOKEN = 1;

    protected final Context context;
    private OnThirdSdkListener targetsdkListener;

    public AllMainRequest(Context context) {
        this.context = context;
    }

    public void setTargetsdkListener(OnThirdSdkListener listener) {
        this.targetsdkListener = listener;
    }

    public OnThirdSdkListener getTargetsdkListener() {
        return targetsdkListener;
    }

    /**
     * Accepts the login (code 15) when the args carry a non-empty sUserId and sign; otherwise
     * answers 1001 with the reason.
     */
    public void checkTokenByServer(Args args) {
        String sUserId = "";
        String sign = "";
        try {
            JSONObject json = new JSONObject(args.args);
            sUserId = json.optString("sUserId");
            sign = json.optString("sign");
        } catch (JSONException e) {
            LogUtil.log("token check: bad args " + args.args);
        }
        if (!TextUtils.isEmpty(sUserId) && !TextUtils.isEmpty(sign)) {
            loadData2(CHECK_TOKEN, new LoginResponse(15, "验证成功", args));
        } else {
            loadData2(CHECK_TOKEN, new LoginResponse(1001, "token验证失败", args));
        }
    }

    public void hideDialog() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkRoleInfo(RoleInfos infos) {
        LogUtil.log("role " + infos.getRoleId() + " type " + infos.getInfoType());
    }

    public abstract void loadData2(int what, Response response);

    public abstract void loadEmptyData2(int what, Response response);

    public abstract String getTargetPlatgormId();

    public abstract String getSDKVersionName();

    public abstract void showFlaot(Activity activity);

    public abstract void hideFlaot(Activity activity);

    public abstract void setcurrentmCtx(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onReStart(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void sdkDestroy();

    public abstract boolean isexitbyExitView();

    public abstract void saveChargeData(Boolean save);

    public abstract void doThridInit(OnThirdSdkListener listener);

    public abstract void doThirdLogin(OnThirdSdkListener listener);

    public abstract void doThirdPay(QYPayInfo payInfo, ChargeResult chargeResult, OnThirdSdkListener listener);

    public abstract void doThridExit(OnThirdSdkListener listener);

    public abstract void doThridLogout(OnThirdSdkListener listener);

    public abstract void sdkSwitchUser();
}
