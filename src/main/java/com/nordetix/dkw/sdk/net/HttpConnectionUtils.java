/*
 * Builds and sends signed form POST requests to the game backend and hands back the raw response
 * text. doPost merges the caller's fields over a set of device and game fields from
 * getHttpPublicParam, signs the merged map through getSignParam and buildSignStr, and adds the
 * result as the sign field. It then posts everything as multipart form data through a fresh OkHttp
 * client fitted with a MyRetryInterceptor. The call is synchronous, so it blocks the calling
 * thread until all attempts finish.
 */
package com.nordetix.dkw.sdk.net;

import android.os.Build;
import android.text.TextUtils;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.application.DkwApplication;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.MD5Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Describe: 网络请求链接帮助类（非主线程下请求）
 */
public class HttpConnectionUtils {
    private static int CONNECT_TIMEOUT = 30 * 1000; //连接超时时间设置
    private static int READ_TIMEOUT = 30 * 1000; //输入流读取返回内容超时时间
    /**
     * Read once in the static block, so the choice between the test and production domain is fixed
     * for the life of the process.
     */
    private static boolean isTest;


    static {
        isTest = SdkGameConstantManage.getInstance().isIS_DEBUG();//是否测试接口
    }

    /**
     * Returns the response body on a 2xx reply. Any other final status gives an empty string,
     * after NET_ERROR_CODE is reported through the SDK callback, and an IOException gives null.
     * The NullPointerException that getSignParam throws when no server key is set is not caught
     * here and reaches the caller.
     */
    public static String doPost(String api, String apiName, HashMap<String, String> httpParams) {
        // api is a path such as HttpUrls.LOGIN, appended directly to the chosen domain with no
        // separator.
        String httpUrl = isTest ? HttpUrls.TEST_DOMAIN_NAME + api : HttpUrls.DOMAIN_NAME + api;
        LogUtil.d(apiName + "网络请求地址：" + httpUrl);
        //  http公共参数赋值
        HashMap<String, String> paramsAll = getHttpPublicParam();
        if (httpParams != null) {
            // Merged after the public fields, so a caller field with the same name, for example
            // timestamp, replaces the public value.
            paramsAll.putAll(httpParams);
        }
        //签名处理
        String signParam = getSignParam(paramsAll);
        paramsAll.put("sign", signParam);
        LogUtil.d(apiName + "请求参数：" + paramsAll.toString());

        // A new client and a new retry interceptor are built below on every call, so the
        // interceptor's retry count starts at zero for each request; both timeouts are 30 000 ms.
        String response = "";
        //开启一个客户端 HTTP 请求
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                        .addInterceptor(new MyRetryInterceptor())
                        .build();
        //创建请求表单
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置类型
        builder.setType(MultipartBody.FORM);
        //追加参数
        for (String key : paramsAll.keySet()) {
            // Each field becomes its own form-data part. HashMap iteration order decides the part
            // order, which the signature does not depend on because getSignParam sorts the keys
            // itself.
            builder.addFormDataPart(key, paramsAll.get(key));
        }
        //创建 Request
        final Request request = new Request.Builder().url(httpUrl).post(builder.build()).build();
        //设置请求
        Call call = okHttpClient.newCall(request);
        try {
            // execute runs on the current thread. Any retries by MyRetryInterceptor happen inside
            // this call, and resp is the response from the last attempt.
            Response resp = call.execute();
            // The body is read before the status check, so the text of an error reply is still
            // logged.
            String respString = resp.body().string();
            LogUtil.d("响应体： " + respString);

            // isSuccessful covers codes 200 to 299; an unsuccessful response reaching this point
            // has already used up the interceptor's retries.
            if (resp.isSuccessful()) {
                LogUtil.d("网络请求成功 ");
                response = respString;
            } else {
                LogUtil.d("网络请求失败");
                // 网络错误发送回调
                DkwGameSdk.getInstance().getZySdkCallback().onFail(ErrorInfo.NET_ERROR_CODE, "网络请求失败");
                response = "";
            }
            resp.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A timeout, like any other IOException, ends the call with null. The interceptor
            // loops only on unsuccessful responses, so an exception thrown during any attempt is
            // not retried.
            if (e instanceof SocketTimeoutException) {
                LogUtil.d("超时重连");
            }
            return null;
        }
        return response;
    }

    /**
     * 设置所有接口或公共的请求参数
     */
    private static HashMap<String, String> getHttpPublicParam() {
        // A fresh map is built on every call, so timestamp reflects the moment each request is
        // assembled. The three identifier lookups that may yield null are replaced by empty
        // strings, which keeps null out of their form parts and out of the signature text.
        final String androidId = DeviceUtils.getAndroidId();
        final String imeis = DeviceUtils.getIMEIs(DkwApplication.getInstance());
        final String mac = DeviceUtils.getMacAddress((String[]) null);
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("game", SdkGameConstantManage.getInstance().getGAME());                         //游戏标识
        mapParams.put("channel", SdkGameConstantManage.getInstance().getChannel());                  //渠道
        mapParams.put("mobile", DeviceUtils.getOS());                                                 //移动平台标识
        mapParams.put("phoneid", DeviceUtils.getPhoneId());                                            //手机标识
        mapParams.put("pvc", "5");                                                                                 //协议版本
        mapParams.put("package", SdkGameConstantManage.getInstance().getChannelPackage());
        mapParams.put("identification", SdkGameConstantManage.getInstance().getIdentification());    //渠道主键标识
        mapParams.put("type", SdkGameConstantManage.getInstance().getType());                        //游戏类型
        mapParams.put("androidid", androidId == null ? "" : androidId);
        mapParams.put("imei", imeis == null ? "" : imeis);
        mapParams.put("mac", mac == null ? "" : mac);
        mapParams.put("model", Build.MODEL);// 手机型号
        mapParams.put("oaid", SdkGameConstantManage.getInstance().getOaid());// OAID
        mapParams.put("timestamp", String.valueOf(System.currentTimeMillis()));                 // 当前请求时间戳

        return mapParams;
    }

    /**
     * 对请求参数的名字进行升序排序后生成签名
     *
     * @return 返回签名sign
     */
    private static String getSignParam(HashMap<String, String> map) {
        // Orders keys by String.compareTo, that is by UTF-16 code unit. Uppercase letters
        // therefore sort before lowercase, and mac comes before mobile because a precedes o.
        Map<String, String> stringStringTreeMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });
        stringStringTreeMap.putAll(map);
        // The server key must be configured before any request. An empty or null key stops signing
        // with a NullPointerException, so no request is sent.
        String token = SdkGameConstantManage.getInstance().getSERVER_KEY(); // 密钥
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("token为空，请检查是否已配置了验签参数");
        }
        StringBuilder strBuilder = buildSignStr(stringStringTreeMap, token);
        // The MD5 of the joined string becomes the sign value; its text format comes from
        // MD5Utils.
        return MD5Utils.getMD5(strBuilder.toString());
    }

    /**
     * Joins the sorted entries as key=value with no separator between pairs, then appends the
     * secret key. For example {channel=c2, game=g1} with key K gives channel=c2game=g1K.
     */
    private static StringBuilder buildSignStr(Map<String, String> stringStringTreeMap, String token) {
        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : stringStringTreeMap.entrySet()) {
            strBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        strBuilder.append(token);
        // 日志中不输出密钥部分
        LogUtil.e("sign str = " + strBuilder.substring(0, strBuilder.length() - token.length()));
        return strBuilder;
    }


}
