/*
 * Shows a payment page in a WebView. startPayActivity stores the order and the result callback in
 * static fields, then starts this activity; onCreate hides the floating view and builds the page
 * once. buildPayUrl checks the order and the login state, reports each problem through the
 * callback's onFail, and otherwise builds the query URL. Links with the weixin or alipays schemes
 * go to the matching installed app through startPayClient instead of loading in the WebView. Page
 * script reports a result or closes the screen through the PayResult bridge, and onDestroy
 * destroys the WebView and shows the floating view again.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.GifUtil;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

import java.util.List;

/**
 * 支付界面
 */
public class DkwPayView extends FragmentActivity implements View.OnClickListener {

    /**
     * Static so that startPayActivity can hand the order and callback to the instance the system
     * creates; the latest call overwrites both, and nothing here clears them when the page closes.
     */
    private static PayInfo mPayInfo;
    private static NordeTixCallback mZysdkCallback;
    private ImageView img_pay_return;
    private RelativeLayout rl_loading;
    private TextView tv_loading_text;
    private ImageView img_loading;
    private LinearLayout ll_pay;
    private WebView mWebView;

    /**
     * Must run before the activity starts, because the Intent carries no extras and onCreate reads
     * the order and callback only from the static fields.
     */
    public static void startPayActivity(Activity context, PayInfo payInfo, NordeTixCallback callback) {
        mPayInfo = payInfo;
        mZysdkCallback = callback;
        context.startActivity(new Intent(context, DkwPayView.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdUtil.getLayoutId(this, "dkw_activity_pay"));
        // Hides the SDK floating view while paying; onDestroy shows it again, and it also runs on
        // the early-finish paths below.
        FloatManage.getInstance().removeFloatView();
        // A page that the system restored after the process was gone has no order and no callback.
        if (mZysdkCallback == null) {
            finish();
            return;
        }
        // The page is built once; coming back from a payment app or the background keeps it.
        initView();
        // The back arrow is the only view wired to onClick, which just finishes the page.
        img_pay_return.setOnClickListener(this);
    }

    private void initView() {
        ll_pay = findViewById(ResourceIdUtil.getViewId(this, "ll_pay"));
        img_pay_return = findViewById(ResourceIdUtil.getViewId(this, "img_pay_return"));

        rl_loading = findViewById(ResourceIdUtil.getViewId(this, "rl_loading"));
        img_loading = findViewById(ResourceIdUtil.getViewId(this, "img_loading"));
        tv_loading_text = findViewById(ResourceIdUtil.getViewId(this, "tv_loading_text"));
        // Places the loading text under the animated image, using the id found by name like every
        // other lookup here.
        ScreenUtils.addRuleByView(tv_loading_text, RelativeLayout.BELOW, ResourceIdUtil.getViewId(this, "img_loading"));
        // The rl_loading overlay with this animation stays visible until onPageFinished hides it.
        GifUtil.with(DkwPayView.this).load(ResourceIdUtil.getDrawableId(this, "loading")).into(img_loading);
        initWebView();
    }

    /**
     * 拼接支付链接
     */
    private String buildPayUrl() {
        // Checks run in this order and stop at the first failure: missing PayInfo, an empty order,
        // role id, role name or server id, an amount of exactly 0, then no logged-in user or an
        // empty user name. Each failure calls onFail with its own code and falls through to return
        // null.
        if (mPayInfo == null) {
            mZysdkCallback.onFail(ErrorInfo.PAY_INFO_DATA_NULL_ERROR, "PayInfo为空，请检查是否已传。。。");
        } else if (TextUtils.isEmpty(mPayInfo.getOrder())
                || TextUtils.isEmpty(mPayInfo.getRoleId())
                || TextUtils.isEmpty(mPayInfo.getRoleName())
                || TextUtils.isEmpty(mPayInfo.getServerId())) {
            mZysdkCallback.onFail(ErrorInfo.PAY_INFO_NULL_ERROR, "支付信息里有数据为空，请检查。。。");
        } else if (mPayInfo.getAmount() == 0) {
            mZysdkCallback.onFail(ErrorInfo.PAY_INFO_NULL_ERROR, "支付信息中的支付金额为0，请检查是否正确。。。");
        } else if (!UserInfoManage.getInstance().isLogin()
                || TextUtils.isEmpty(UserInfoManage.getInstance().getUserName())
                || TextUtils.isEmpty(UserInfoManage.getInstance().getsUserName())) {
            mZysdkCallback.onFail(ErrorInfo.PAY_ERROR, "用户未登录");
        } else {
            // IS_DEBUG picks the test host and otherwise the production host; the path and query
            // are the same for both.
            String game = SdkGameConstantManage.getInstance().getGAME();
            String serviceUrl;
            if (SdkGameConstantManage.getInstance().isIS_DEBUG()) {
                serviceUrl = "https://test.api.payhost.example";
            } else {
                serviceUrl = "https://sdk.api.payhost.example";
            }
            String sdkAction = "/sdkpay/index.php";
            // Each value is URL-encoded, so spaces, '&' and non-ASCII text stay inside their parameter.
            StringBuilder builder = new StringBuilder(serviceUrl);
            // For example, a role name of A&B goes into the query as rolename=A%26B. The amount is
            // a number and is appended as is.
            builder.append(sdkAction)
                    .append("?m=index&a=sdkpay&game=")
                    .append(Uri.encode(game))
                    .append("&amount=")
                    .append(mPayInfo.getAmount())
                    .append("&agent_oid=")
                    .append(Uri.encode(mPayInfo.getOrder()))
                    .append("&info=")
                    .append(Uri.encode(mPayInfo.getDecStr()))
                    .append("&roleid=")
                    .append(Uri.encode(mPayInfo.getRoleId()))
                    .append("&rolename=")
                    .append(Uri.encode(mPayInfo.getRoleName()))
                    .append("&server=")
                    .append(Uri.encode(mPayInfo.getServerId()))
                    .append("&report_game=")
                    .append(Uri.encode(SdkGameConstantManage.getInstance().getType()))
                    .append("&identification=")
                    .append(Uri.encode(SdkGameConstantManage.getInstance().getIdentification()))
                    .append("&m_username=")
                    .append(Uri.encode(UserInfoManage.getInstance().getUserName()))
                    .append("&s_username=")
                    .append(Uri.encode(UserInfoManage.getInstance().getsUserName()));
            return builder.toString();
        }
        return null;
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // A null URL means buildPayUrl has already called onFail; this path adds a PAY_ERROR
        // report and closes the page before any WebView exists, so mWebView stays null.
        String url = buildPayUrl();
        LogUtil.d("支付链接 " + url);
        if (TextUtils.isEmpty(url)) {
            mZysdkCallback.onFail(ErrorInfo.PAY_ERROR, "支付失败，请检查PayInfo数据");
            finish();
            return;
        }
        // The WebView is built in code and fills ll_pay; destroyWebView later removes it from the
        // same container.
        mWebView = new WebView(this);
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_pay.addView(mWebView, mLayoutParams);
        mWebView.loadUrl(url);

        WebSettings settings = mWebView.getSettings();
        //不缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启DOM缓存
        settings.setDomStorageEnabled(true);
        //支持js
        settings.setJavaScriptEnabled(true);
        //宽画面适应
        settings.setUseWideViewPort(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //开启H5缓存
        settings.setAppCacheEnabled(true);
        //支持在scrollview里面
        mWebView.setNestedScrollingEnabled(true);
        // Exposes PayResult to page script as the global object nordetix, so the page can call
        // nordetix.getData(status, desc) and nordetix.payFinish(). This only works because
        // JavaScript is enabled above.
        mWebView.addJavascriptInterface(new PayResult(), "nordetix");

        mWebView.setWebChromeClient(new WebChromeClient());
        // Both shouldOverrideUrlLoading overloads apply the same scheme test. The request form is
        // the one called on API 24 and up, and the String form is called on older versions.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.v("shouldOverrideUrlLoading  request.geturl = " + request.getUrl().toString()
                            + "  request.getMethod = " + request.getMethod());
                }
                String url = request.getUrl().toString();
                if (url.startsWith("weixin://wap/pay") || url.startsWith("weixin") ||
                        url.startsWith("wechat")) {
                    startPayClient("weixin", url);
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp") || url.startsWith("alipays://platformapi/startapp")) {
                    startPayClient("alipays", url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.v("shouldOverrideUrlLoading  request.geturl = " + url);
                if (url.startsWith("weixin://wap/pay") || url.startsWith("weixin") ||
                        url.startsWith("wechat")) {
                    startPayClient("weixin", url);
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp") || url.startsWith("alipays://platformapi/startapp")) {
                    startPayClient("alipays", url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.v("网页加载完成 onPageFinished  url = " + url);
                // Hides the loading overlay when any page finishes, including later pages opened
                // inside the WebView.
                rl_loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged: the overlay is not hidden here and the callback is not
                // told.
                super.onReceivedError(view, request, error);
                LogUtil.v("网页加载出错！！！");
            }
        });
    }

    /**
     * 启动支付APP
     *
     * @param type 支付类型
     * @param url  支付链接
     */
    private void startPayClient(String type, String url) {
        // ACTION_VIEW on the link's own URI lets the system open the app registered for that
        // scheme. If the app is missing, a toast shows, the WebView stays on the current page, and
        // no result reaches the callback.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (type.equals("weixin")) {
            // The two checks work differently: weixin is found by scanning installed package
            // names, and alipays by resolving an intent.
            if (isWeixinInstalled(this)) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "您未安装微信客户端，不能支付!", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("alipays")) {
            if (isAliPayInstalled(this)) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "您未安装支付宝客户端，不能支付!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断是否安装支付宝
     *
     * @param context
     * @return 支付宝已安装返回true
     */
    private boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Counts the app as present when any activity resolves ACTION_VIEW for the fixed alipays
        // URI.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断是否安装微信
     *
     * @param context
     * @return 微信已安装返回true
     */
    private boolean isWeixinInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Walks every installed package looking for the name com.tencent.mm; a null list counts as
        // not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) return true;
            }
        }
        return false;
    }

    /**
     * 销毁webview
     */
    private void destroyWebView() {
        // Null when initWebView finished early for a rejected order. The WebView is detached from
        // ll_pay before teardown, and destroy comes last because the view can't be used after it.
        if (mWebView != null) {
            ll_pay.removeView(mWebView);
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            //释放资源
            mWebView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and then the floating view hidden in
        // onCreate comes back.
        destroyWebView();
        super.onDestroy();
        FloatManage.getInstance().showFloatView();
    }

    @Override
    public void onClick(View v) {
        // Closing this way sends nothing to the callback; only the page's getData call reports a
        // payment result.
        finish();
    }

    /**
     * H5返回支付结果
     */
    private class PayResult {
        /**
         * Bridge methods are called from page script on a WebView background thread, not the main
         * thread. getData passes status and desc to onPayResult unchanged.
         */
        @JavascriptInterface
        public void getData(String status, String desc) {
            LogUtil.d("支付订单状态：" + status + ", 状态描述：" + desc);
            mZysdkCallback.onPayResult(status, desc);
        }

        @JavascriptInterface
        public void payFinish() {
            LogUtil.d("关闭支付界面");
            // Lets the page close the payment screen itself; onDestroy then runs its usual
            // teardown.
            finish();
        }
    }
}
