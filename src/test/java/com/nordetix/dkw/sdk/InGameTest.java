/*
 * Exercises what a logged-in player does in game: role info, pay, logout, switching account and
 * destroying the SDK. Two static builders give fixed role and pay data. The pay tests open the
 * started DkwPayView by hand from its intent to inspect its WebView, url and link handling.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.info.PayInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.view.DkwPayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.PayPage;
import standin.SdkServer;

/** Role info, pay, logout, switch account and the SDK's end, with a logged-in player. */
public class InGameTest extends SdkTestBase {

    /**
     * Shared with the heartbeat test, which expects the name, r1 and s1 set here in its alive
     * report; the type picks which kind of role report is sent.
     */
    static RoleInfo role(String infoType) {
        RoleInfo role = new RoleInfo();
        role.setInfoType(infoType);
        role.setsUserId("1000");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("10");
        role.setServerName("一服");
        role.setServerId("s1");
        return role;
    }

    /**
     * Amount is an int; order, role id, role name, server id and the desc string show up in the
     * pay url as agent_oid, roleid, rolename, server and info.
     */
    static PayInfo payInfo(int amount) {
        PayInfo info = new PayInfo();
        info.setAmount(amount);
        info.setOrder("order-1");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setServerId("s1");
        info.setDecStr("extra");
        return info;
    }

    @Test
    public void submittedRoleIsReportedAndKeptForTheHeartbeat() {
        loggedIn();
        DkwGameSdk.getInstance().doSubmitRoleInfo(role(RoleInfo.CREATE_ROLE));
        waitFor(() -> callback.has("role:"));
        // Code 15 with the server's message is the success event; the role is also kept in
        // UserInfoManage for later heartbeats.
        assertTrue(callback.events.contains("role:15:上传成功"));
        assertEquals("createRole", server.lastRequest.get("setRoleInfo").get("infoType"));
        assertEquals("勇者", UserInfoManage.getInstance().getRole());
        assertEquals("r1", UserInfoManage.getInstance().getRoleId());
        assertEquals("s1", UserInfoManage.getInstance().getServer());
    }

    @Test(expected = NullPointerException.class)
    public void anEmptyRequiredRoleFieldThrows() {
        initSdk();
        RoleInfo role = role(RoleInfo.SET_ROLE);
        role.setServerName("");
        DkwGameSdk.getInstance().doSubmitRoleInfo(role);
    }

    @Test
    public void payChecksComeBeforeTheLoginAndTheRealNameGate() throws Exception {
        initSdk();
        PayInfo noOrder = payInfo(600);
        noOrder.setOrder("");
        DkwGameSdk.getInstance().doPay(activity, noOrder);
        // A missing order and a zero amount each fail with 13001 before the login check. Only the
        // valid order reaches the not-logged-in toast, and none of the three starts an activity.
        DkwGameSdk.getInstance().doPay(activity, payInfo(0));
        assertEquals(2, callback.events.stream().filter(e -> e.startsWith("fail:13001:")).count());
        DkwGameSdk.getInstance().doPay(activity, payInfo(600));
        assertEquals("未登录，请先登录", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With anti-addiction on, a player who is not real-named is sent to the real-name screen.
        server.runtimeConf.put("anti_indulgence", 1);
        callback.events.clear();
        // Init runs again so the changed config is read; events were cleared so the counts above
        // do not carry over.
        initSdk();
        account("13800000001", "pass123", "小号A");
        loginTo("13800000001", "pass123");
        pickSub(0);
        DkwGameSdk.getInstance().doPay(activity, payInfo(600));
        idle();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("未实名，请先实名"));
        assertTrue(shown("cl_real_name"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payOpensThePageWhoseBillingAnswersUnpaid() throws Exception {
        SdkServer.Account account = loggedIn();
        PayInfo pay = payInfo(600);
        // A space and an ampersand in the role name must be escaped in the url, which Uri.parse
        // proves by giving the name back whole.
        pay.setRoleName("勇者 A&B");
        DkwGameSdk.getInstance().doPay(activity, pay);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DkwPayView.class.getName(), started.getComponent().getClassName());

        ActivityController<DkwPayView> page = Robolectric.buildActivity(DkwPayView.class, started).setup();
        // Back from a payment app: the same page, still loaded.
        page.pause().stop().restart().start().resume();
        LinearLayout payLayout = find(page.get().getWindow().getDecorView(), "ll_pay");
        assertEquals(1, payLayout.getChildCount());
        ShadowWebView shadowWeb = shadowOf((WebView) payLayout.getChildAt(0));
        String url = shadowWeb.getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://test.api.payhost.example/sdkpay/index.php?m=index&a=sdkpay&game=demo_game&amount=600"
                + "&agent_oid=order-1&info=extra&roleid=r1&rolename="));
        assertEquals("勇者 A&B", Uri.parse(url).getQueryParameter("rolename"));
        // m_username is the main account name and s_username the first sub-account's id, the one
        // picked at login.
        assertTrue(url, url.endsWith("&server=s1&report_game=android_game&identification=dkw_identification&m_username="
                + account.username + "&s_username=" + account.subs.get(0)[0]));

        // The answer goes through the page's nordetix interface; unpaid gives pay code 0 and
        // closes the page.
        PayPage.answer(shadowWeb.getJavascriptInterface("nordetix"));
        assertTrue(callback.events.contains("pay:0:未支付"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void aPayPageRestoredAfterTheProcessWasGoneCloses() throws Exception {
        // Null statics are the state after the process was gone; without a pay request or callback
        // the page finishes during setup.
        setStatic(DkwPayView.class, "mPayInfo", null);
        setStatic(DkwPayView.class, "mZysdkCallback", null);
        assertTrue(Robolectric.buildActivity(DkwPayView.class).setup().get().isFinishing());
    }

    @Test
    public void payAppLinksStartOnlyInstalledApps() {
        loggedIn();
        DkwGameSdk.getInstance().doPay(activity, payInfo(600));
        DkwPayView page = Robolectric.buildActivity(DkwPayView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((LinearLayout) find(page.getWindow().getDecorView(), "ll_pay")).getChildAt(0);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // The weixin link is consumed even when no app handles it, with a toast and no start. Once
        // the package is installed, the same link is started with its uri as data.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("您未安装微信客户端，不能支付!", toast());
        assertNull(shadowOf(page).getNextStartedActivity());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(page).getNextStartedActivity().getData());

        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?x=1"));
        assertEquals("您未安装支付宝客户端，不能支付!", toast());
        // For alipays an activity resolving the bare view intent is registered instead of an
        // installed package; the link with its query is then started as is.
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        ResolveInfo alipayApp = new ResolveInfo();
        alipayApp.activityInfo = new android.content.pm.ActivityInfo();
        alipayApp.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipayApp.activityInfo.name = "AlipayActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(alipay, alipayApp);
        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?x=1");
        assertEquals(Uri.parse("alipays://platformapi/startApp?x=1"), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheSavedLogin() {
        loggedIn();
        // The first logout reports true and deletes the saved login; a second one, already logged
        // out, reports false with the not-logged-in toast.
        DkwGameSdk.getInstance().doLogout();
        assertTrue(callback.events.contains("logout:true"));
        assertFalse(UserInfoManage.getInstance().isLogin());
        assertNull(NordeTixSqliteUtils.getInstance().getUserLoginInfo());

        DkwGameSdk.getInstance().doLogout();
        assertTrue(callback.events.contains("logout:false"));
        assertEquals("未登录，请先登录", toast());
    }

    @Test
    public void switchAccountLogsOutAndOpensTheLoginScreen() {
        loggedIn();
        DkwGameSdk.getInstance().switchAccount(activity);
        idle();
        assertTrue(callback.events.contains("logout:true"));
        assertNotNull(loginView());
        assertTrue(shown("cl_login"));
    }

    @Test
    public void destroyingTheSdkKeepsTheSavedLogin() {
        loggedIn();
        // Destroying the SDK ends the session in memory only: the saved login stays and no logout
        // event is sent.
        DkwGameSdk.getInstance().onDestorySdk();
        assertFalse(UserInfoManage.getInstance().isLogin());
        assertNotNull(NordeTixSqliteUtils.getInstance().getUserLoginInfo());
        assertFalse(callback.has("logout:"));
    }
}
