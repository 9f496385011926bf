/*
 * Connects the game's channel contract (AllMainRequest) to DkwGameSdk. Lifecycle calls are passed
 * straight through, and init, login, pay, role submission and logout are turned into DkwGameSdk
 * calls. All results come back through one NordeTixCallback, which hands them to the
 * OnThirdSdkListener saved at init or to getTargetsdkListener(). Login runs in steps:
 * doThirdLogin, then onLoginResult, then checkToken sends a JSON Args to the server, then
 * loadData2 or loadEmptyData2 reports success or failure. Fields saved by sdkRoleInfo and
 * doThirdPay are read later by doThirdPay and onPayResult, so the order of those calls matters.
 */
package com.obmebex.sdkall.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.callback.DkwExitCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.info.RealNameInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.info.UserInfo;
import com.obmebex.sdkall.constants.Constants;
import com.obmebex.sdkall.entity.Args;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.ChargeResult;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.frame.AllMainRequest;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.response.LoginResponse;
import com.obmebex.sdkall.response.Response;
import com.obmebex.sdkall.utils.DeviceUtils;
import com.obmebex.sdkall.utils.LogUtil;
import com.obmebex.sdkall.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton bound to the first context it is given. Its fields are written by the
 * game's calls and read by later DkwGameSdk callbacks, so they hold only the most recent login,
 * role and payment.
 */
public class QYRequest extends AllMainRequest {
    /**
     * Channel user id saved in onLoginResult and used as the user id in sdkRoleInfo and loadData2.
     * It is null until a login result arrives.
     */
    private String loginUserIDString;
    /**
     * Cast to Activity for most DkwGameSdk calls, so the context passed to the first getInstance
     * must be an Activity or those casts throw ClassCastException.
     */
    private Context mContext = null;

    public static final String TAG = QYRequest.class.getSimpleName();

    /**
     * Saved in doThridInit before initSdk runs, so onInit and the logout callbacks can find it. It
     * may differ from the listener given to the other methods.
     */
    private OnThirdSdkListener onThirdSdkListener;

    /**
     * Turns off the shared debug and log flags and reads the channel from the manifest metadata
     * key com_game_channel.
     */
    private QYRequest(Context context) {
        super(context);
        this.mContext = context;
        Constants.getInstance().setDebug(false);
        Constants.getInstance().setLogFalg(false);
        Constants.channel = Utils.getMeTaData(context, "com_game_channel");
    }

    private static QYRequest instance;
    /**
     * Server id from the latest sdkRoleInfo. doThirdPay sends it in place of a value from the pay
     * request, so it is null if a payment starts before any role is submitted.
     */
    private String serveridString;
    /**
     * These payment fields are filled by doThirdPay and read in onPayResult. A second doThirdPay
     * made before the first result arrives replaces them.
     */
    private int money;
    private String goods_id;
    private String goods_name;
    private String goodsDesc;
    private String gameGold;
    private String orderId;

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static QYRequest getInstance(Context context) {
        LogUtil.log("==============getInstance1=============");
        // Double-checked creation. The context argument only counts on the first successful call;
        // later calls return the existing instance and ignore their context.
        if (instance == null) {
            LogUtil.log("==============getInstance2=============");
            synchronized (QYRequest.class) {
                if (instance == null) {
                    LogUtil.log("==============getInstance3=============");
                    instance = new QYRequest(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getTargetPlatgormId() {
        // Returns the mutable static in QYConstantce, so a runtime change to PLATFORM_ID shows up
        // here.
        return QYConstantce.PLATFORM_ID;
    }

    @Override
    public String getSDKVersionName() {
        return QYConstantce.SDK_VERSION;
    }

    /**
     * Left empty because the floating view is shown and hidden from onResume and onPause instead.
     */
    @Override
    public void showFlaot(Activity activity) {

    }

    @Override
    public void hideFlaot(Activity activity) {

    }

    @Override
    public void setcurrentmCtx(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Besides forwarding the resume, this shows the floating view again and resumes AppLog
        // session tracking, which onPause pauses.
        DkwGameSdk.getInstance().onResume(activity);
        DkwGameSdk.getInstance().doShowFloatView(activity);
        AppLog.onResume(activity);
    }


    @Override
    public void onPause(Activity activity) {
        DkwGameSdk.getInstance().onPause(activity);
        DkwGameSdk.getInstance().doHideFloatView(activity);

        AppLog.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        DkwGameSdk.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DkwGameSdk.getInstance().onStop(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the stored context, not an activity argument, so permission results always go to
        // the first Activity.
        DkwGameSdk.getInstance().onRequestPermissionsResult((Activity) mContext,requestCode,permissions,grantResults);
    }

    @Override
    public void sdkDestroy() {
        DkwGameSdk.getInstance().onDestorySdk();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DkwGameSdk.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DkwGameSdk.getInstance().onNewIntent(activity,intent);
    }

    @Override
    public void onReStart(Activity activity) {
        DkwGameSdk.getInstance().onRestart(activity);
    }

    /**
     * 主动退出接口调用
     *
     * @return
     */
    @Override
    public boolean isexitbyExitView() {
        return true;
    }

    /**
     * 保存计费点信息
     */
    @Override
    public void saveChargeData(Boolean aBoolean) {

    }

    /**
     * 执行第三方渠道的退出
     *
     * @param listener
     */
    @Override
    public void doThridExit(final OnThirdSdkListener listener) {
        // The listener is told only when isExit is true. If the user declines the exit dialog, no
        // callback is made.
        DkwGameSdk.getInstance().doExit((Activity) mContext, new DkwExitCallback() {

            @Override
            public void onExitResult(boolean isExit) {
                if (isExit) {
                    listener.onExitSuccess();
                }
            }
        });

    }


    /**
     * 切换账号接口调用
     */
    @Override
    public void sdkSwitchUser() {
        // Both switch-user and logout just call doLogout. The outcome comes through onLogoutResult
        // to the listener saved at init, not to the listener passed to doThridLogout.
        DkwGameSdk.getInstance().doLogout();
    }

    /**
     * 主动登出接口调用
     *
     * @param listener
     */
    @Override
    public void doThridLogout(OnThirdSdkListener listener) {
        DkwGameSdk.getInstance().doLogout();
    }

    /**
     * 游戏中提交角色信息
     *
     * @param infos
     */
    @Override
    public void sdkRoleInfo(RoleInfos infos) {
        super.sdkRoleInfo(infos);

        serveridString = infos.getServerId();

        String infoType = "";

        // Maps the info type: 0 gives CREATE_ROLE and also reports a registration event to
        // GameReportHelper, 3 gives ROLE_LEVEL_UP, and any other value, such as 1 or 2, gives
        // SET_ROLE.
        if (infos.getInfoType()== 0){
            infoType = RoleInfo.CREATE_ROLE;

            GameReportHelper.onEventRegister("wechat",true);
            LogUtil.log("头条注册-------------");
        }  else if (infos.getInfoType() == 3){
            infoType = RoleInfo.ROLE_LEVEL_UP;
        }
        else{
            infoType = RoleInfo.SET_ROLE;
        }

        RoleInfo info = new RoleInfo();
        info.setInfoType(infoType);
        info.setRoleId(infos.getRoleId());
        info.setRoleLevel(infos.getRoleLevel());
        info.setRoleName(infos.getRoleName());
        info.setServerId(infos.getServerId());
        info.setServerName(infos.getServerName());
        // Null if no login result has arrived yet.
        info.setsUserId(loginUserIDString);

        Log.i("tag","InfoType = " + infoType);
        Log.i("tag","RoleId = " + infos.getRoleId());
        Log.i("tag","RoleLevel = " + infos.getRoleLevel());
        Log.i("tag","RoleName = " + infos.getRoleName());
        Log.i("tag","ServerId = " + infos.getServerId());
        Log.i("tag","ServerName = " + infos.getServerName());
        Log.i("tag","UserId = " + loginUserIDString);


        // The reply comes through onSubmitRoleInfoResult, which only logs it.
        DkwGameSdk.getInstance().doSubmitRoleInfo(info);
    }


    /**
     * doThridInit
     */
    @Override
    public void doThridInit(OnThirdSdkListener listener) {
        onThirdSdkListener = listener;
        // Passes the device OAID along with the callback. Every init result is delivered through
        // the callback built below.
        DkwGameSdk.getInstance().initSdk((Activity) mContext,getNordeTixCallback(),DeviceUtils.getOAID(mContext));
    }

    private NordeTixCallback getNordeTixCallback() {
        return new NordeTixCallback() {
            /**
             * @param state true 初始化成功
             *              false 初始化失败
             */
            @Override
            public void onInit(boolean state) {
                if (state) {
                    onThirdSdkListener.onInitSucces();
                } else {
                    onThirdSdkListener.onInitFail("初始化失败", 1);
                }
            }

            /**
             * @param msg 接口调用的结果信息
             */
            @Override
            public void onSubmitRoleInfoResult(int i, String msg) {
                LogUtil.log(msg);
            }

            /**
             * @param info 登录成功后的用户信息，具体字段请查看 UserInfo
             */
            @Override
            public void onLoginResult(UserInfo info) {
                // A null user info is ignored, so in that case the game gets neither login success
                // nor failure from this path.
                if (info != null){
                    loginUserIDString = info.getsUserId();
                    LogUtil.log(""+info.toString());

                    // The user id, nickname, login time (converted with String.valueOf) and
                    // signature are sent to the server for checking. The game is not told of
                    // success until loadData2 runs.
                    checkToken(info.getsUserId(),info.getsNickName(),
                            String.valueOf(info.getLogintime()),info.getSign());
                }
            }

            /**
             * @param isSucc true 退出登录成功
             *               false 退出登录失败
             */
            @Override
            public void onLogoutResult(boolean isSucc) {
                // A false result is dropped, so a failed logout sends nothing to the game.
                if (isSucc){
                    onThirdSdkListener.onLogoutSuccess();
                }
            }


            @Override
            public void onFail(int code, String msg) {
                LogUtil.log(msg);
                // A failed login or pay is handed on, so the game does not wait for its result.
                if (code == ErrorInfo.LOGIN_ERROR_CODE || code == ErrorInfo.REGIST_ERROR_CODE
                        || code == ErrorInfo.SUB_LOGIN_ERROR_CODE) {
                    getTargetsdkListener().onLoginFail(msg, code);
                } else if (code >= ErrorInfo.PAY_INFO_NULL_ERROR && code <= ErrorInfo.PAY_ERROR) {
                    getTargetsdkListener().onPayFail(msg, code);
                }
            }


            /**
             * @param status: "1" 支付成功  其他 支付失败
             * @param messge: 结果信息
             **/
            @Override
            public void onPayResult(String status, String messge) {
                LogUtil.log("status = " + status);
                LogUtil.log("message = " + messge);

                // Only the exact string "1" counts as success, and the constant-first equals also
                // handles a null status. Every other status is reported as a failure with code
                // -36.
                if ("1".equals(status)) {

                    // Reports the orderId saved by the last doThirdPay, not one sent back by the
                    // SDK.
                    getTargetsdkListener().onPaySuccess(orderId);
                    // The purchase event reuses the saved payment fields, with a count of 1,
                    // channel "wechat", currency "RMB" and success true.
                    GameReportHelper.onEventPurchase(gameGold,goods_name,goods_id,1,"wechat","RMB",true,money);
                    LogUtil.log("头条支付-------------");
                }
                else {
                    getTargetsdkListener().onPayFail("支付失败", -36);
                }
            }

            @Override
            public void onRealNameResult(RealNameInfo realNameInfo) {
                if (realNameInfo != null){
                    LogUtil.log(realNameInfo.toString());
                }
            }

            /**
             * @param isSucc true 退出登录成功
             *               false 退出登录失败
             */
            @Override
            public void onFloatWindowLogoutResult(boolean isSucc) {
                if (isSucc){
                    onThirdSdkListener.onLogoutSuccess();
                }
            }
        };
    }


    /**
     * 执行第三方渠道的登录
     */
    @Override
    public void doThirdLogin(OnThirdSdkListener listener) {
        // The listener argument is not used. The result arrives asynchronously through
        // onLoginResult or onFail.
        DkwGameSdk.getInstance().doLogin((Activity) mContext);
    }

    /**
     * 调用service，请求后台token验证
     */

    private void checkToken(String  sUserId,
                            String nickName,
                            String logintime,
                            String sign) {

        Args args = new Args();

        // Wraps the JSON string in Args for checkTokenByServer in the base class. The server's
        // answer returns through loadData2 or loadEmptyData2.
        args.args =  getJsonStr(sUserId,nickName,logintime,sign);

        checkTokenByServer(args);
    }

    private  String getJsonStr(String  sUserId,
                               String nickName,
                               String logintime,
                               String sign) {

        JSONObject object = new JSONObject();
        try {
            object.put("sUserId",sUserId);
            object.put("nickName",nickName);
            object.put("logintime",logintime);
            object.put("sign",sign);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, in which case an empty args string is sent for
        // checking.
        return "";
    }



    /**
     * 处理后台返回
     *
     * @param what     网络请求唯一标示
     * @param response 返回对象
     */
    @Override
    public void loadData2(final int what, final Response response) {
        // Expects the token-check response to be a LoginResponse with non-null data and args,
        // because the log line casts it and follows those getters before any check.
        hideDialog();
        LogUtil.log("----------- TargetRequest callback -----------");
        LogUtil.log("response code:" + response.getCode() + " | msg:" + response.getMessage() + " | what:" + what);

        CallbackInfo info = new CallbackInfo();
        LogUtil.log("args-->>"+((LoginResponse)response).getData().getArgs().toString());
        // code 15 means the token check passed
        if (response.getCode() == 15) {
            // Both ids are set to the channel user id saved in onLoginResult, so the game sees the
            // same value in each field.
            info.userId = loginUserIDString;
            info.platformUserId = loginUserIDString;
            LogUtil.log("check token back--->>>" + info.userId + " | " + info.platformUserId);
            getTargetsdkListener().onLoginSuccess(info);
            // The floating view is first shown here, once login is confirmed.
            DkwGameSdk.getInstance().doShowFloatView((Activity) mContext);
        } else {// Login failed
            getTargetsdkListener().onLoginFail(response.getMessage(), response.getCode());
        }

    }


    /**
     * 请求空数据时候的处理
     * 注意:返回空数据此数据此方法回调
     *
     * @param response
     */
    @Override
    public void loadEmptyData2(final int what, Response response) {
        hideDialog();
        LogUtil.log("loadEmptyData " + "response code:" + response.getCode() + " | msg:" + response.getMessage() + " | what:" + what);
        // An empty answer to the token check is a failed login, so the game does not wait for one.
        getTargetsdkListener().onLoginFail(response.getMessage(), response.getCode());
    }


    /**
     * 执行第三方渠道的支付
     *
     * @param payInfo 支付参数实体类
     */
    @Override
    public void doThirdPay(final QYPayInfo payInfo, final ChargeResult chargeResult, OnThirdSdkListener listener) {

        // Saves the order details for the purchase report in onPayResult before the payment
        // starts.
        money = payInfo.getMoney();
        goodsDesc = chargeResult.goodsDesc;
        goods_id = payInfo.getProductId();
        goods_name = payInfo.getProductName();
        gameGold = payInfo.getGameGold();
        orderId = chargeResult.orderId;

        PayInfo info = new PayInfo();
        info.setAmount(payInfo.getMoney());
        info.setOrder(chargeResult.orderId);
        info.setRoleId(payInfo.getRoleId());
        info.setRoleName(payInfo.getRoleName());
        info.setServerId(serveridString);
        // The pay request's extra string is passed through unchanged as the SDK description.
        info.setDecStr(payInfo.getExStr());

        LogUtil.log(String.valueOf(info.getAmount())+" "+info.getOrder()+" "+info.getRoleId()+" "+info.getRoleName()+" "+info.getServerId()+" "+info.getDecStr());

        // The result comes through onPayResult, or through onFail for pay error codes.
        DkwGameSdk.getInstance().doPay((Activity) mContext, info);
    }

}
