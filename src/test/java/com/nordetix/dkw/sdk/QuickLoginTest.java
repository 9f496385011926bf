/*
 * Covers the quick-login screen inside the login dialog, the prefill from the box app's content
 * provider, and the real-name form that can follow a login. The quick-login fragment is looked up
 * by tag among the login dialog's child fragments. The box app's answer is delivered by calling
 * onActivityResult on that fragment directly with request code 12031.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.nordetix.dkw.sdk.db.BoxUserInfo;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.view.DkwQuickLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import standin.BoxUserInfoProvider;
import standin.SdkServer;

/** Login through the DKW box app, its download view, the box-app prefill, and the real-name check. */
public class QuickLoginTest extends SdkTestBase {

    /**
     * Looked up again on every call, so views are always read from the fragment that is attached
     * at that moment.
     */
    private Fragment quickLogin() {
        return loginView().getChildFragmentManager().findFragmentByTag("dkwQuickLoginFragment");
    }

    private View quick(String name) {
        return find(quickLogin().getView(), name);
    }

    /**
     * With no box package installed, the box login button shows the download view. Download opens
     * quick_login_url from the runtime configuration, and return brings back the quick view.
     */
    @Test
    public void withoutTheBoxAppTheDownloadViewShows() {
        initSdk();
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        click("ll_goto_quick_login");
        quick("btn_box_login").performClick();
        assertEquals(View.VISIBLE, quick("ll_download").getVisibility());
        assertEquals(View.GONE, quick("ll_quick").getVisibility());
        quick("btn_box_download").performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(server.runtimeConf.optString("quick_login_url")), download.getData());
        quick("tv_return").performClick();
        assertEquals(View.VISIBLE, quick("ll_quick").getVisibility());
    }

    /**
     * Installing a package with the box app's name makes the button start the authorize action for
     * a result. A stale token ends in a toast, and the matching token logs the account in up to
     * its sub-accounts.
     */
    @Test
    public void theBoxAppsTokenLogsTheAccountIn() {
        initSdk();
        SdkServer.Account account = account("13800000021", "pass123", "小号A");
        account.accessToken = "box-token";
        PackageInfo box = new PackageInfo();
        box.packageName = "com.dkw.dkwgames";
        shadowOf(activity.getPackageManager()).installPackage(box);
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        click("ll_goto_quick_login");
        quick("btn_box_login").performClick();
        Intent authorize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.dkw.dkwgames.GameAuthorizeActivity.game", authorize.getAction());

        Intent stale = new Intent().putExtra("token", "stale-token").putExtra("phone", account.phone);
        quickLogin().onActivityResult(12031, Activity.RESULT_OK, stale);
        // Besides the toast, the test waits until no thread runs DkwQuickLoginFragment code before
        // it sends the good answer.
        waitFor(() -> "登录已失效，请重新登录".equals(toast()) && !threadIn(DkwQuickLoginFragment.class));

        Intent answer = new Intent().putExtra("token", "box-token").putExtra("phone", account.phone);
        quickLogin().onActivityResult(12031, Activity.RESULT_OK, answer);
        waitFor(() -> shown("cl_sub_user"));
        // The token from the box app must reach the server as token_sign in the autoLogin request.
        assertEquals("box-token", server.lastRequest.get("autoLogin").get("token_sign"));
        pickSub(0);
        assertEquals(account.subs.get(0)[0], callback.userInfo.getsUserId());
    }

    /**
     * A row inserted through the provider with callNum must fill the user name field when no names
     * are saved, and BoxUserInfo must read an empty password for it.
     */
    @Test
    public void withNoSavedNamesTheBoxAppsAccountFillsTheNameField() {
        initSdk();
        Robolectric.setupContentProvider(BoxUserInfoProvider.class, BoxUserInfoProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("callNum", "13900000031");
        activity.getContentResolver().insert(Uri.parse("content://" + BoxUserInfoProvider.AUTHORITY), row);
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        assertEquals("13900000031", text("et_username"));
        HashMap<String, String> box = BoxUserInfo.getUserInfo(activity);
        assertEquals("", box.get("password"));
    }

    /**
     * real_name 1 makes the form appear after login. An empty name, a 10-digit card number and a
     * one-character name each show a toast and leave the form open. The 18-digit number passes,
     * and the expected age is the current year minus 1990.
     */
    @Test
    public void realNameCheckAfterLoginSetsTheAgeFromTheCard() throws Exception {
        server.runtimeConf.put("real_name", 1);
        initSdk();
        SdkServer.Account account = account("13800000022", "pass123", "小号A");
        loginTo0(account);
        waitFor(() -> shown("cl_real_name"));
        click("btn_real_name");
        assertEquals("姓名不可以为空", toast());
        type("et_real_name", "张三");
        type("et_card_id", "1101011990");
        click("btn_real_name");
        assertEquals("请输入正确身份证号码", toast());
        type("et_real_name", "张");
        type("et_card_id", "110101199001011234");
        click("btn_real_name");
        assertEquals("请输入正确姓名", toast());
        type("et_real_name", "张三");
        type("et_card_id", "110101199001011234");
        click("btn_real_name");
        waitFor(() -> shown("cl_sub_user"));
        assertEquals("实名认证成功", toast());
        // The expectation counts years only, e.g. 2025 - 1990 = 35, whether or not the birthday
        // has passed this year.
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
        assertTrue(UserInfoManage.getInstance().isReanName());
        assertEquals(age, UserInfoManage.getInstance().getAge());

        pickSub(0);
        // No wait follows, so getRealNameInfo is expected to call onRealNameResult before it
        // returns.
        DkwGameSdk.getInstance().getRealNameInfo();
        assertTrue(callback.realNameInfo.isReanName());
        assertEquals(age, callback.realNameInfo.getAge());
    }

    @Test
    public void anAlreadyCheckedAccountGoesStraightToTheSubAccounts() throws Exception {
        server.runtimeConf.put("real_name", 1);
        checkedAdultAtSubAccounts("13800000023");
        assertFalse(shown("cl_real_name"));
        assertTrue(UserInfoManage.getInstance().isReanName());
    }

    /**
     * Like loginTo, but it doesn't wait for the sub-account list, since the real-name form is
     * shown first.
     */
    private void loginTo0(SdkServer.Account account) {
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        type("et_username", account.phone);
        type("et_password", account.password);
        click("btn_login");
    }
}
