/*
 * Exercises QYRequest as its host would use it: each test gets the plug-in for the activity and
 * registers a listener that turns every host callback into a line in host. The tests then drive
 * init, login, pay, role reports, exit, logout and the lifecycle calls. Login and pay run through
 * the SDK's own screens and the test server, so the tests type into the login views, tap the first
 * sub-account and wait for the listener. Pay goes on into DkwPayView, whose WebView's JavaScript
 * interface is called by reflection to play the billing page's answer. Most assertions compare the
 * whole host list, so the order of the callbacks is checked as well.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nordetix.dkw.sdk.manage.AppOnOffManage;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.view.DkwPayView;
import com.obmebex.sdkall.entity.Args;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.ChargeResult;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.frame.AllMainRequest;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.response.LoginResponse;
import com.obmebex.sdkall.sdk.request.QYRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PayPage;
import standin.SdkServer;

/** The channel plug-in as the aggregator drives it, through the host's stand-in. */
public class QYRequestTest extends SdkTestBase {
    /**
     * Callbacks may arrive off the test thread while waitFor reads the list, so the list is
     * synchronized.
     */
    private final List<String> host = Collections.synchronizedList(new ArrayList<String>());
    private QYRequest plugin;

    /**
     * Records each callback as its name followed by its arguments, joined by colons, e.g.
     * loginFail:msg:code. The assertions compare these lines as strings.
     */
    private final OnThirdSdkListener listener = new OnThirdSdkListener() {
        public void onInitSucces() {
            host.add("initSucces");
        }

        public void onInitFail(String msg, int code) {
            host.add("initFail:" + msg + ":" + code);
        }

        public void onLoginSuccess(CallbackInfo info) {
            host.add("loginSuccess:" + info.userId + ":" + info.platformUserId);
        }

        public void onLoginFail(String msg, int code) {
            host.add("loginFail:" + msg + ":" + code);
        }

        public void onLogoutSuccess() {
            host.add("logoutSuccess");
        }

        public void onPaySuccess(String orderId) {
            host.add("paySuccess:" + orderId);
        }

        public void onPayFail(String msg, int code) {
            host.add("payFail:" + msg + ":" + code);
        }

        public void onExitSuccess() {
            host.add("exitSuccess");
        }
    };

    /**
     * Permissions are granted before doThridInit. The helper returns as soon as the first callback
     * is recorded, whether it is success or failure.
     */
    private void init() {
        plugin = QYRequest.getInstance(activity);
        plugin.setTargetsdkListener(listener);
        grantPermissions();
        plugin.doThridInit(listener);
        waitFor(() -> !host.isEmpty());
    }

    /**
     * Logs in the account 13800000051 with one sub-account through the login screen. It returns
     * after the second host callback, the one that follows initSucces, and the caller checks which
     * callback that was.
     */
    private SdkServer.Account login() {
        init();
        SdkServer.Account account = account("13800000051", "pass123", "小号A");
        plugin.doThirdLogin(listener);
        idle();
        type("et_username", account.phone);
        type("et_password", account.password);
        click("btn_login");
        waitFor(() -> shown("cl_sub_user"));
        ((android.widget.ListView) v("lv_sub_user")).performItemClick(null, 0, 0);
        waitFor(() -> host.size() > 1);
        return account;
    }

    /**
     * Searches every Robolectric log line for the text; the tests use it for the SDK's register
     * and purchase log lines.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * The oaid stored in the qy preferences must be sent as the oaid parameter of the
     * getSdkRuntimeConf request.
     */
    @Test
    public void initPassesTheOaidAndReportsSuccess() {
        application.getSharedPreferences("qy", Context.MODE_PRIVATE).edit().putString("oaid", "oaid-123").commit();
        init();
        assertEquals("[initSucces]", host.toString());
        assertEquals("oaid-123", server.lastRequest.get("getSdkRuntimeConf").get("oaid"));
    }

    /**
     * Restarts the server with a key different from the SDK's; init is then expected to report
     * failure with code 1.
     */
    @Test
    public void aFailedInitIsReportedWithCodeOne() throws Exception {
        server.stop();
        server = new SdkServer("another_key", Files.readAllBytes(Paths.get("src/main/res/drawable/loading.png"))).start();
        init();
        assertEquals("[initFail:初始化失败:1]", host.toString());
    }

    /**
     * The sub-account id is reported as both userId and platformUserId. The float ball is read
     * from FloatManage's private floatView field and must be attached to a window.
     */
    @Test
    public void loginIsReportedAfterTheTokenCheckAndShowsTheFloatBall() throws Exception {
        SdkServer.Account account = login();
        String sub = account.subs.get(0)[0];
        assertEquals("[initSucces, loginSuccess:" + sub + ":" + sub + "]", host.toString());
        Field floatView = FloatManage.class.getDeclaredField("floatView");
        floatView.setAccessible(true);
        assertTrue(((View) floatView.get(FloatManage.getInstance())).isAttachedToWindow());
    }

    /**
     * With an empty sign the token check must end in loginFail with code 1001. loadEmptyData2 with
     * CHECK_TOKEN is then fed a 1002 response directly and must pass its message and code through.
     */
    @Test
    public void aRefusedOrEmptyTokenCheckIsReportedWithItsMessageAndCode() {
        init();
        Args args = new Args();
        args.args = "{\"sUserId\":\"1000\",\"nickName\":\"n\",\"logintime\":\"1\",\"sign\":\"\"}";
        plugin.checkTokenByServer(args);
        assertEquals("loginFail:token验证失败:1001", host.get(host.size() - 1));
        plugin.loadEmptyData2(AllMainRequest.CHECK_TOKEN, new LoginResponse(1002, "无数据", args));
        assertEquals("loginFail:无数据:1002", host.get(host.size() - 1));
    }

    @Test
    public void aFailedLoginAndARefusedPayReachTheHost() {
        init();
        // An HTML answer to login, instead of JSON, must end in loginFail with code 10001.
        server.rawAnswers.put("login", "<html>busy</html>");
        plugin.doThirdLogin(listener);
        idle();
        type("et_username", "13800000052");
        type("et_password", "pass123");
        click("btn_login");
        waitFor(() -> host.contains("loginFail:登录错误:10001"));

        // The product fields are left unset. The refusal with code 13001 is expected at once,
        // since the assertion follows doThirdPay without any waiting.
        QYPayInfo pay = new QYPayInfo();
        pay.setMoney(600);
        pay.setRoleId("r1");
        pay.setRoleName("勇者");
        ChargeResult charge = new ChargeResult();
        charge.orderId = "qy-order-2";
        plugin.doThirdPay(pay, charge, listener);
        assertEquals("[initSucces, loginFail:登录错误:10001, payFail:支付信息里有数据为空，请检查。。。:13001]", host.toString());
    }

    /**
     * Info types 0, 3 and 1 must become createRole, levelUp and setRole in the setRoleInfo
     * request, each sent with the sub-account id as userName. Every round waits until the last
     * setRoleInfo request carries the expected type, because the previous round's request stays in
     * lastRequest.
     */
    @Test
    public void roleInfoTypesMapOntoTheSdksRoleActions() throws Exception {
        SdkServer.Account account = login();
        String[] expected = {"createRole", "levelUp", "setRole"};
        int[] types = {0, 3, 1};
        for (int i = 0; i < types.length; i++) {
            RoleInfos role = new RoleInfos();
            role.setInfoType(types[i]);
            role.setRoleId("r1");
            role.setRoleLevel("2");
            role.setRoleName("勇者");
            role.setServerId("s" + i);
            role.setServerName("一服");
            callback.events.clear();
            int before = server.lastRequest.containsKey("setRoleInfo") ? 1 : 0;
            plugin.sdkRoleInfo(role);
            // Copied into a final local so the lambda can read it.
            final String type = expected[i];
            waitFor(() -> server.lastRequest.containsKey("setRoleInfo")
                    && type.equals(server.lastRequest.get("setRoleInfo").get("infoType")));
            assertEquals(account.subs.get(0)[0], server.lastRequest.get("setRoleInfo").get("userName"));
        }
        assertTrue(logged("register method=wechat success=true"));
    }

    /**
     * Logs in, reports role r1 on server s9, then asks to pay 600 for order qy-order-1. doThirdPay
     * only records the started intent under Robolectric, so the test builds DkwPayView from that
     * intent itself.
     */
    private DkwPayView payPage() throws Exception {
        login();
        RoleInfos role = new RoleInfos();
        role.setInfoType(1);
        role.setRoleId("r1");
        role.setRoleLevel("2");
        role.setRoleName("勇者");
        role.setServerId("s9");
        role.setServerName("九服");
        plugin.sdkRoleInfo(role);
        QYPayInfo pay = new QYPayInfo();
        pay.setMoney(600);
        pay.setProductId("p1");
        pay.setProductName("钻石");
        pay.setGameGold("60");
        pay.setRoleId("r1");
        pay.setRoleName("勇者");
        pay.setExStr("ex");
        ChargeResult charge = new ChargeResult();
        charge.orderId = "qy-order-1";
        charge.goodsDesc = "60钻石";
        plugin.doThirdPay(pay, charge, listener);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DkwPayView.class, started).setup().get();
    }

    /**
     * The pay WebView is the first child of ll_pay. Its loaded URL must carry the amount, the
     * order id, the ex string, the role and the server as query parameters in this order, with the
     * role name URL-encoded. Returns the object that is registered as the page's JavaScript
     * interface.
     */
    private Object nordetix(DkwPayView page) {
        WebView web = (WebView) ((LinearLayout) find(page.getWindow().getDecorView(), "ll_pay")).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&amount=600&agent_oid=qy-order-1&info=ex&roleid=r1&rolename=" + Uri.encode("勇者") + "&server=s9&"));
        return shadowOf(web).getJavascriptInterface("nordetix");
    }

    /**
     * PayPage.answer plays the billing page's reply. That reply must end in payFail with code -36
     * and finish the pay page.
     */
    @Test
    public void payOnTheBillingStandInIsReportedUnpaid() throws Exception {
        DkwPayView page = payPage();
        PayPage.answer(nordetix(page));
        assertEquals("payFail:支付失败:-36", host.get(host.size() - 1));
        assertTrue(page.isFinishing());
    }

    /**
     * Calls the interface's getData with status 1 directly, as the page's script would. paySuccess
     * must carry the game's order id. The purchase log must show type 60, the same value as
     * gameGold, along with the product name and id and the amount 600.
     */
    @Test
    public void aPaidAnswerReportsTheOrderAndThePurchase() throws Exception {
        Object page = nordetix(payPage());
        java.lang.reflect.Method getData = page.getClass().getMethod("getData", String.class, String.class);
        getData.setAccessible(true);
        getData.invoke(page, "1", "支付成功");
        assertEquals("paySuccess:qy-order-1", host.get(host.size() - 1));
        assertTrue(logged("purchase type=60 name=钻石 id=p1 num=1 channel=wechat currency=RMB success=true amount=600"));
    }

    /**
     * Only ok reports exitSuccess; cancel dismisses the dialog without any callback.
     */
    @Test
    public void exitIsReportedOnOkOnly() {
        init();
        plugin.doThridExit(listener);
        idle();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("exit");
        find(exit.getView(), "btn_cancel").performClick();
        idle();
        assertFalse(host.contains("exitSuccess"));
        plugin.doThridExit(listener);
        idle();
        exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("exit");
        find(exit.getView(), "btn_ok").performClick();
        assertTrue(host.contains("exitSuccess"));
    }

    /** The player logs in again after a logout, through the login screen. */
    private void relogin() {
        // host is cleared first, so exactly one callback means the login finished.
        host.clear();
        plugin.doThirdLogin(listener);
        idle();
        type("et_username", "13800000051");
        type("et_password", "pass123");
        click("btn_login");
        waitFor(() -> shown("cl_sub_user"));
        ((android.widget.ListView) v("lv_sub_user")).performItemClick(null, 0, 0);
        waitFor(() -> host.size() == 1);
    }

    /**
     * Three paths each report logoutSuccess: doThridLogout, which also ends the login;
     * sdkSwitchUser after a fresh login; and the float panel's floatLogout JavaScript call.
     */
    @Test
    public void logoutSwitchUserAndTheFloatPanelsLogoutReportLogout() throws Exception {
        login();
        plugin.doThridLogout(listener);
        assertEquals("logoutSuccess", host.get(host.size() - 1));
        assertFalse(UserInfoManage.getInstance().isLogin());

        relogin();
        plugin.sdkSwitchUser();
        // relogin left loginSuccess:1000:1000 in the cleared list, so switch user must add only
        // logoutSuccess after it.
        assertEquals("[loginSuccess:1000:1000, logoutSuccess]", host.toString());

        relogin();
        Field floatView = FloatManage.class.getDeclaredField("floatView");
        floatView.setAccessible(true);
        ((View) floatView.get(FloatManage.getInstance())).performClick();
        idle();
        DialogFragment panel = (DialogFragment) activity.getFragmentManager().findFragmentByTag("float");
        Object js = shadowOf((WebView) find(panel.getView(), "web")).getJavascriptInterface("nordetix");
        java.lang.reflect.Method floatLogout = js.getClass().getMethod("floatLogout");
        floatLogout.setAccessible(true);
        floatLogout.invoke(js);
        assertEquals("logoutSuccess", host.get(host.size() - 1));
    }

    @Test
    public void lifecycleCallsReachTheSdkAndAppLog() throws Exception {
        login();
        // isShowLog is a static, so it is switched on here for the lifecycle logs and reset in
        // finally to keep it out of later tests.
        AppOnOffManage.isShowLog = true;
        try {
            Field floatView = FloatManage.class.getDeclaredField("floatView");
            floatView.setAccessible(true);
            View ball = (View) floatView.get(FloatManage.getInstance());
            // Pause must detach the float ball and resume must attach it again; each is checked
            // after idle().
            plugin.onPause(activity);
            idle();
            assertFalse(ball.isAttachedToWindow());
            assertTrue(logged("onPause android.app.Activity"));
            plugin.onResume(activity);
            idle();
            assertTrue(ball.isAttachedToWindow());
            assertTrue(logged("onResume android.app.Activity"));

            plugin.onStart(activity);
            plugin.onStop(activity);
            plugin.onReStart(activity);
            plugin.onNewIntent(activity, new Intent());
            for (String call : new String[]{"onStart", "onStop", "onRestart", "onNewIntent"}) {
                assertTrue(call, logged("----------------" + call + "------------------"));
            }
            host.clear();
            // Request code 0x20 through onActivityResult, and again through
            // onRequestPermissionsResult with all three results 0, must each lead to a new
            // initSucces. host is cleared before each call so every wait sees only a new callback.
            plugin.onActivityResult(activity, 0x20, 0, null);
            waitFor(() -> host.contains("initSucces"));
            host.clear();
            plugin.onRequestPermissionsResult(0x20, PERMISSIONS, new int[]{0, 0, 0});
            waitFor(() -> host.contains("initSucces"));
            // sdkDestroy must end the login.
            plugin.sdkDestroy();
            assertFalse(UserInfoManage.getInstance().isLogin());
        } finally {
            AppOnOffManage.isShowLog = false;
        }
        // The platform id and the version name are checked as fixed strings.
        assertEquals("500028", plugin.getTargetPlatgormId());
        assertEquals("1.0.0", plugin.getSDKVersionName());
    }
}
