/*
 * Retries an OkHttp request while the response is unsuccessful, pausing between attempts and
 * closing each discarded response before the next one.
 */
package com.nordetix.dkw.sdk.net;

import com.nordetix.dkw.sdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Describe: 网络重连拦截器
 */
public class MyRetryInterceptor implements Interceptor {
    private int maxRetryNum = 3; //最大重连次数
    private int retryNum = 0; //当前重连次数
    private long retryInterval = 500;//重连间隔时间


    /**
     * Makes one initial attempt plus at most maxRetryNum retries, so with the defaults up to four
     * requests and 1 500 ms of sleep in total. retryNum is never reset, which is why each request
     * needs its own interceptor instance, as doPost provides. An IOException from proceed is not
     * caught and ends the loop at once.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request); //开始请求
        LogUtil.d("网络请求重试拦截器");
        while ((originalResponse == null || !originalResponse.isSuccessful()) && retryNum < maxRetryNum) {
            try {
                // An interrupted sleep is only logged, and the retry still goes ahead.
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                LogUtil.e("网络尝试请求重连时线程睡眠时出错 " + e.toString());
            }
            // The count is logged before it is incremented, so the first retry is reported as 0.
            LogUtil.e("网络请求重连，第" + retryNum + "次重连");
            // 重新请求前释放上一次的响应
            if (originalResponse != null) {
                // The previous response must be closed before proceeding again, or its connection
                // stays held.
                originalResponse.close();
            }
            originalResponse = chain.proceed(request);
            retryNum++;
        }
        return originalResponse;
    }
}
