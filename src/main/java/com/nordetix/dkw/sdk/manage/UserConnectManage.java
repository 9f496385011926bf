/*
 * Runs the SDK's account requests: token and password login, SMS code, phone registration,
 * sub-account login, registration, renaming and deletion, real-name check and password reset. Each
 * public method starts a new Thread, fills a HashMap of form fields, posts it with
 * HttpConnectionUtils.doPost to a URL from HttpUrls and passes the outcome to the caller's
 * DkwThreadCallback on that worker thread, not the caller's thread. The private build methods turn
 * the JSON reply into bean objects and fill the nested data part only for the success codes each
 * one expects. JSON failures inside those builders are also reported to the SDK-wide
 * NordeTixCallback held by the singleton.
 */
package com.nordetix.dkw.sdk.manage;

import android.text.TextUtils;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.bean.RegisterBean;
import com.nordetix.dkw.sdk.bean.SubLoginBean;
import com.nordetix.dkw.sdk.bean.SubRegistBean;
import com.nordetix.dkw.sdk.bean.VeriCodeBean;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.callback.DkwThreadCallback;
import com.nordetix.dkw.sdk.info.CallbackResult;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.net.HttpConnectionUtils;
import com.nordetix.dkw.sdk.net.HttpUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号管理类
 */
public class UserConnectManage {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static UserConnectManage dakawUserConnectManage;
    /**
     * Read once, when the singleton is built, so it keeps whatever callback DkwGameSdk returned at
     * that moment. It may be null, which is why every use checks it first.
     */
    private NordeTixCallback nordeTixCallback = DkwGameSdk.getInstance().getZySdkCallback();

    private UserConnectManage() {

    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops a second thread that waited on the lock from building another instance.
     */
    public static UserConnectManage getInstance() {
        if (dakawUserConnectManage == null) {
            synchronized (UserConnectManage.class) {
                if (dakawUserConnectManage == null) {
                    dakawUserConnectManage = new UserConnectManage();
                }
            }
        }
        return dakawUserConnectManage;
    }

    /**
     * token 登录
     */
    public void autoLogin(final String userName, final String accessToken, final String token_sign, final String loginTime, final DkwThreadCallback<LoginBean> autoLoginDkwThreadCallback) {
        // The request runs on a fresh thread per call. The callback therefore fires off the main
        // thread, and a caller touching views must switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("token_sign", token_sign);
                params.put("accesstoken", accessToken);
                // The caller's login time is sent under the key "timestamp", beside the token and
                // its sign.
                params.put("timestamp", loginTime);
                String response = HttpConnectionUtils.doPost(HttpUrls.AUTO_LOGIN,"autoLogin",params);
                if (!TextUtils.isEmpty(response)) {
                    // buildLoginResult can still return null when the reply is not valid JSON, so
                    // the callback must handle null on both branches.
                    autoLoginDkwThreadCallback.onResult(buildLoginResult(response));
                } else {
                    autoLoginDkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }


    /**
     * 登录
     */
    public void login(final String userId, final String password,final DkwThreadCallback<LoginBean> loginBeanDkwThreadCallback) {
        // Password login posts the same way as autoLogin and parses through the same
        // buildLoginResult, so both give the caller the same LoginBean shape.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("password", password);
                String response = HttpConnectionUtils.doPost(HttpUrls.LOGIN,"login",params);
                if (!TextUtils.isEmpty(response)) {
                    // A non-empty reply becomes a LoginBean, or null if parsing failed. An empty
                    // reply gives null directly.
                    loginBeanDkwThreadCallback.onResult(buildLoginResult(response));
                } else {
                    loginBeanDkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     */
    public void getRegisterVerifictionCode(final String phoneNum,final String type,final DkwThreadCallback<VeriCodeBean> veriCodeBeanDkwThreadCallback) {
        // type is passed through unchanged as "type". The callback gets null on an empty response
        // or a parse failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("callNumber", phoneNum);
                mapParams.put("type", type);
                String response = HttpConnectionUtils.doPost(HttpUrls.GET_SMS_CODE,"getSmsCode",mapParams);
                if (!TextUtils.isEmpty(response)) {
                    // Each call produces a new VeriCodeBean, even for a repeated request with the
                    // same number and type.
                    veriCodeBeanDkwThreadCallback.onResult(buildVerifyCodyBean(response));
               } else {
                    veriCodeBeanDkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * 手机号注册
     */
    public void register(final String phoneNum, final String password, final String veriCode, final DkwThreadCallback<RegisterBean> registerBeanDkwThreadCallback) {
        // The phone number travels as "callNumber", the same key the SMS code request uses, so the
        // server can match the code to the number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("callNumber", phoneNum);
                mapParams.put("password", password);
                mapParams.put("veriCode", veriCode);
                String response = HttpConnectionUtils.doPost(HttpUrls.REGISTER,"regist",mapParams);
                if (!TextUtils.isEmpty(response)) {
                        // The bean carries the server code, and its data part is set only when
                        // that code is 2, so callers should test getData for null.
                        registerBeanDkwThreadCallback.onResult(buildRegistBean(response));
                } else {
                    registerBeanDkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * 小号登录
     */
    public void subUserLogin(final String sUserId, final DkwThreadCallback<SubLoginBean> subLoginBeanDkwThreadCallback){
        // Logs in a sub-account by its id alone. No token or main account name is sent with it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("sUserId", sUserId);
                String response = HttpConnectionUtils.doPost(HttpUrls.SUB_LOGIN,"sUserLogin",mapParams);
                if (!TextUtils.isEmpty(response)) {
                    // Data holding logintime and sign is filled only when the server code is 15.
                    subLoginBeanDkwThreadCallback.onResult(buildSubLoginBena(response));
                } else {
                    subLoginBeanDkwThreadCallback.onResult(null);
                }
            }
        }).start();

    }

    /**
     * 小号注册
     */
    public void subUserRegist(final String userName,final String nickName,final DkwThreadCallback<SubRegistBean> subRegistBeanDkwThreadCallback){
        // The main account name and the new sub-account nickname are the only fields sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("username", userName);
                mapParams.put("subNickName", nickName);
                String response = HttpConnectionUtils.doPost(HttpUrls.SUB_REGISTER,"sUserRegist",mapParams);
                if (!TextUtils.isEmpty(response)) {
                    // On code 15 the bean's data holds the new sUserId. Any other code leaves data
                    // unset.
                    subRegistBeanDkwThreadCallback.onResult(buildSubRegistBean(response));
                } else {
                    subRegistBeanDkwThreadCallback.onResult(null);
                }
            }
        }).start();

    }

    /**
     * The numeric server code is turned into a string for CallbackResult. The callback gets null
     * on an empty response or a parse failure.
     */
    public void subReNmae(final String sUserId,final String reNickNmae,final DkwThreadCallback<CallbackResult> dkwThreadCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("sUserId", sUserId);
                mapParams.put("subNickName", reNickNmae);
                // The nickname is sent as "subNickName", the same key subUserRegist uses.
                String response = HttpConnectionUtils.doPost(HttpUrls.SUB_RENAME,"subReName",mapParams);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        CallbackResult result = new CallbackResult();
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric code, or a missing message, throws here and
                        // leads to the catch below. In that case no result object reaches the
                        // callback.
                        result.setCode(String.valueOf(jsonObject.getInt("code")));
                        result.setMsg(jsonObject.getString("message"));
                        dkwThreadCallback.onResult(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dkwThreadCallback.onResult(null);
                    }
                } else {
                    dkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    //实名认证
    public void userRealName(final String userId,final String cardId,final String realName,final DkwThreadCallback<CallbackResult> dkwThreadCallback){
        // An empty response gives the callback null. A parse failure gives it null too, after the
        // SDK callback has been told with code 12001.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("userId", userId);
                mapParams.put("idCard", cardId);
                mapParams.put("realName",realName);
                // The card number is sent under the key "idCard", and the name under "realName".
                String response = HttpConnectionUtils.doPost(HttpUrls.REAL_NAME,"realName",mapParams);
                if(!TextUtils.isEmpty(response)){
                    try {
                        CallbackResult result = new CallbackResult();
                        JSONObject jsonObject = new JSONObject(response);
                        result.setCode(String.valueOf(jsonObject.getInt("code")));
                        result.setMsg(jsonObject.getString("message"));
                        dkwThreadCallback.onResult(result);
                    } catch (JSONException e) {
                        // Of the methods that parse their reply inline, only this one also informs
                        // the SDK callback when parsing fails.
                        if(nordeTixCallback!=null){
                            nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"实名认证网络请求结果json字符串解析失败");
                        }
                        dkwThreadCallback.onResult(null);
                    }
                }else{
                    dkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * Resets the password of the account tied to the phone number, using the SMS code. The reply
     * is reduced to code and message only.
     */
    public void forgetPassword(final String phoneNum,final String veriCode,final String newPassword,final DkwThreadCallback<CallbackResult> dkwThreadCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("callNumber",phoneNum);
                mapParams.put("newPassword",newPassword);
                mapParams.put("veriCode",veriCode);
                String response = HttpConnectionUtils.doPost(HttpUrls.FORGET_PASSWORD,"forgetPassword",mapParams);
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        CallbackResult result = new CallbackResult();
                        // Example: a reply of {"code":1,"message":"ok"} yields a CallbackResult
                        // with code "1" and msg "ok".
                        result.setCode(String.valueOf(jsonObject.getInt("code")));
                        result.setMsg(jsonObject.getString("message"));
                        dkwThreadCallback.onResult(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dkwThreadCallback.onResult(null);
                    }
                }else{
                    dkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }

    /**
     * Removes the sub-account sUserId under the main account mUserId. Both ids are sent as they
     * are.
     */
    public void deleteSubName(final String sUserId,final String mUserId,final DkwThreadCallback<CallbackResult> dkwThreadCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("sUserId",sUserId);
                mapParams.put("mUserId",mUserId);
                String response = HttpConnectionUtils.doPost(HttpUrls.DEL_SUB_NAME,"deleteSubName",mapParams);
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        CallbackResult result = new CallbackResult();
                        result.setCode(String.valueOf(jsonObject.getInt("code")));
                        result.setMsg(jsonObject.getString("message"));
                        // Same reduction to code and message as forgetPassword. Any extra fields
                        // in the reply are ignored.
                        dkwThreadCallback.onResult(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dkwThreadCallback.onResult(null);
                    }
                }else{
                    dkwThreadCallback.onResult(null);
                }
            }
        }).start();
    }


    /*=========================网络数据解析============================================*/
    //解析登录的网络数据
    private LoginBean buildLoginResult(String responseData) {
        // The fields a, code and message must exist in every reply. Any missing key, or a value of
        // the wrong type, throws JSONException and ends in the catch, which returns null.
        try {
            LoginBean loginBean = new LoginBean();
            JSONObject jsonObject = new JSONObject(responseData);
            loginBean.setA(jsonObject.getString("a"));
            loginBean.setCode(jsonObject.getInt("code"));
            loginBean.setMessage(jsonObject.getString("message"));
            // Only codes 1 and 5 carry an account payload. For any other code the bean is returned
            // with code and message, and with data unset.
            if (loginBean.getCode() == 1||loginBean.getCode() == 5) {
                // getJSONObject throws when data is absent or not an object, so a success code
                // with "data": null also ends in the catch.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject!=null||!"null".equals(dataObject.toString())){
                    LoginBean.DataBean dataBean = new LoginBean.DataBean();
                    dataBean.setAccesstoken(dataObject.getString("accesstoken"));
                    dataBean.setChannel(dataObject.getString("channel"));
                    dataBean.setLogintime(dataObject.getInt("logintime"));
                    dataBean.setNickname(dataObject.getString("nickname"));
                    dataBean.setPhoneid(dataObject.getString("phoneid"));
                    dataBean.setSex(dataObject.getString("sex"));
                    dataBean.setUsername(dataObject.getString("username"));
                    dataBean.setAutonym(dataObject.getInt("autonym"));
                    dataBean.setIsRead(dataObject.getInt("isRead"));
                    // A JSON null age turns into the text "null" here, and it is stored as 0.
                    // Example: "age": null gives 0, while "age": 18 gives 18.
                    if(!"null".equals(String.valueOf(dataObject.get("age")))){
                        dataBean.setAge(dataObject.getInt("age"));
                    }else{
                        dataBean.setAge(0);
                    }

                    List<LoginBean.DataBean.MainSubBean> mainSubBeanList = new ArrayList<>();
                    // main_sub must be present as an array. An empty array gives an empty list
                    // rather than null.
                    JSONArray mainSubJsonarray = dataObject.getJSONArray("main_sub");
                    for (int i = 0; i < mainSubJsonarray.length(); i++) {
                        // This throws when an element is not an object, which aborts the whole
                        // parse. Each object element becomes a MainSubBean.
                        JSONObject mainSubJsonObect = mainSubJsonarray.getJSONObject(i);
                        if(mainSubJsonObect!=null){
                            LoginBean.DataBean.MainSubBean mainSubBean = new LoginBean.DataBean.MainSubBean();
                            mainSubBean.setNickName(mainSubJsonObect.getString("nickName"));
                            mainSubBean.setSUserId(mainSubJsonObect.getString("sUserId"));
                            mainSubBean.setIs_echarge(mainSubJsonObect.getString("is_echarge"));
                            mainSubBeanList.add(mainSubBean);
                        }
                    }
                    dataBean.setMain_sub(mainSubBeanList);
                    loginBean.setData(dataBean);
                 }
            }
            // Callers read code first: a returned bean with null data means the login did not
            // succeed, or the code had no payload.
            return loginBean;
        } catch (JSONException e) {
            // Reported before returning, so the SDK callback hears of the failure before the
            // caller's own callback receives null.
            if(nordeTixCallback!=null){
                nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"主号登录网络请求结果json字符串解析失败");
            }
            return null;
        }
    }


    //解析获取验证码网络返回数据
    private VeriCodeBean buildVerifyCodyBean(String responseData){
        // Unlike the other builders, this one checks data by its text and not by code, so a data
        // object is parsed whatever the code is.
        try {
            VeriCodeBean veriCodeBean = new VeriCodeBean();
            JSONObject jsonObject = new JSONObject(responseData);
            veriCodeBean.setA(jsonObject.getString("a"));
            veriCodeBean.setCode(jsonObject.getInt("code"));
            veriCodeBean.setMessage(jsonObject.getString("message"));
             // getString gives "null" for a JSON null data, which skips parsing. A missing data
             // key throws instead.
             if (!jsonObject.getString("data").equals("null")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject!=null||!"null".equals(dataObject.toString())) {
                    VeriCodeBean.DataBean dataBean = new VeriCodeBean.DataBean();
                    // veriCode must be numeric. A non-numeric value throws and fails the whole
                    // parse.
                    dataBean.setVeriCode(dataObject.getInt("veriCode"));
                    dataBean.setVeriMsg(dataObject.getString("veriMsg"));
                    veriCodeBean.setData(dataBean);
                }
            }
            // When data was JSON null the bean keeps only a, code and message.
            return veriCodeBean;
        } catch (JSONException e) {
            if(nordeTixCallback!=null){
                nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"获取验证码网络请求结果json字符串解析失败");
            }
        }
        return null;
    }

    //解析注册网络返回数据
    private RegisterBean buildRegistBean(String responseData){
        // Same pattern as buildLoginResult, with a different success code and fewer data fields.
        try {
            RegisterBean registerBean = new RegisterBean();
            JSONObject jsonObject = new JSONObject(responseData);
            registerBean.setA(jsonObject.getString("a"));
            registerBean.setCode(jsonObject.getInt("code"));
            registerBean.setMessage(jsonObject.getString("message"));
            // Only code 2 means a new account payload is present.
            if (registerBean.getCode() == 2) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject!=null||!"null".equals(dataObject.toString())){
                    RegisterBean.DataBean dataBean = new RegisterBean.DataBean();
                    dataBean.setAccesstoken(dataObject.getString("accesstoken"));
                    dataBean.setChannel(dataObject.getString("channel"));
                    dataBean.setLogintime(dataObject.getInt("logintime"));
                    dataBean.setNickname(dataObject.getString("nickname"));
                    // The key here is "phoneId" with a capital I, while the login reply uses
                    // "phoneid". The two parsers are not interchangeable.
                    dataBean.setPhoneId(dataObject.getString("phoneId"));
                    dataBean.setSex(dataObject.getString("sex"));
                    dataBean.setUsername(dataObject.getString("username"));
                    registerBean.setData(dataBean);
                }
            }
            return registerBean;
        } catch (JSONException e) {
            if(nordeTixCallback!=null){
                nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"主号注册网络请求结果json字符串解析失败");
            }
        }
        return null;
    }

    /**
     * 解析小号登陆返回数据字段
     */
    private SubLoginBean buildSubLoginBena(String responseData) {
        // Sub-account replies are not read for the "a" field. Only code and message are required.
        try {
            SubLoginBean subLoginBean = new SubLoginBean();
            JSONObject jsonObject = new JSONObject(responseData);
            subLoginBean.setCode(jsonObject.getInt("code"));
            subLoginBean.setMessage(jsonObject.getString("message"));
            // Code 15 marks success for sub-account login, and buildSubRegistBean uses the same
            // value.
            if (subLoginBean.getCode() == 15) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject!=null||!"null".equals(dataObject.toString())){
                    SubLoginBean.DataBean dataBean = new SubLoginBean.DataBean();
                    dataBean.setLogintime(dataObject.getInt("logintime"));
                    dataBean.setSign(dataObject.getString("sign"));
                    subLoginBean.setData(dataBean);
                }
            }
            return subLoginBean;
        } catch (JSONException e) {
            if(nordeTixCallback!=null){
                nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"小号登录网络请求结果json字符串解析失败");
            }

        }
        return null;
    }

    /**
     * 解析小号注册返回字段数据
     */
    private SubRegistBean buildSubRegistBean(String responseData) {
        try {
            SubRegistBean subRegistBean = new SubRegistBean();
            JSONObject jsonObject = new JSONObject(responseData);
            subRegistBean.setCode(jsonObject.getInt("code"));
            subRegistBean.setMessage(jsonObject.getString("message"));
            // Shares success code 15 with sub-account login. Only sUserId is taken from data.
            if (subRegistBean.getCode() == 15) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject!=null||!"null".equals(dataObject.toString())){
                    SubRegistBean.DataBean dataBean = new SubRegistBean.DataBean();
                    dataBean.setSUserId(dataObject.getString("sUserId"));
                    subRegistBean.setData(dataBean);
                }
            }
            // Returned with data unset for every code other than 15.
            return subRegistBean;
        } catch (JSONException e) {
            if(nordeTixCallback!=null){
                nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE,"小号注册网络请求结果json字符串解析失败");
            }

        }
        return null;
    }
}
