/*
 * Drives the login screens through clicks and typed text against SdkServer, whose accounts and SMS
 * codes the tests read and set directly. It covers phone registration, the code countdown,
 * forgotten passwords, the support and agreement pages, and replies that cannot be parsed. Server
 * replies arrive asynchronously, so the tests wait for toasts or for a layout to be shown before
 * they assert anything.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.manage.UserConnectManage;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;

/** Phone registration and forgotten password, with their SMS codes, and the account requests' replies. */
public class AccountScreensTest extends SdkTestBase {

    private void openLogin() {
        initSdk();
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
    }

    /**
     * Waits until the server holds a code for the phone and the "sent" toast is shown, so later
     * steps can read that code.
     */
    private void getCode(String button, String phone) {
        click(button);
        waitFor(() -> server.smsCode(phone) != null && toast() != null && toast().equals("验证码已发送"));
    }

    @Test
    public void phoneRegistrationWithItsSmsCodeLogsTheNewAccountIn() {
        openLogin();
        click("ll_goto_phone_regist");
        assertTrue(shown("cl_phone_regist"));
        type("et_regist_phone", "13900000002");
        getCode("btn_get_verification_code", "13900000002");
        // While the countdown runs, the button is disabled and its text ends with the seconds
        // suffix s.
        assertFalse(v("btn_get_verification_code").isEnabled());
        assertTrue(text("btn_get_verification_code").endsWith("s"));

        type("et_regist_verification_code", String.valueOf(server.smsCode("13900000002")));
        type("et_regist_password", "newpass1");
        click("btn_phone_regist");
        // The first try, with the agreement box still unchecked, must be refused with this toast.
        assertEquals("请先阅读《用户协议》和《隐私政策》", toast());
        ((CheckBox) v("cb_read")).setChecked(true);
        click("btn_phone_regist");
        waitFor(() -> shown("cl_sub_user"));
        SdkServer.Account account = server.accounts.get("13900000002");
        assertEquals("newpass1", account.password);
        pickSub(0);
        // The id passed to the callback must equal the id of the first sub account the server
        // created for this phone.
        assertEquals(account.subs.get(0)[0], callback.userInfo.getsUserId());
    }

    @Test
    public void registrationRefusesATakenNumberAWrongCodeAndABadPhone() {
        account("13900000003", "pass123", "小号A");
        openLogin();
        click("ll_goto_phone_regist");
        // Seven digits fail the phone check, and the toast is asserted without waiting, so this
        // check happens as part of the click.
        type("et_regist_phone", "1390000");
        click("btn_get_verification_code");
        assertEquals("请输入正确的手机号", toast());

        type("et_regist_phone", "13900000003");
        click("btn_get_verification_code");
        waitFor(() -> "该手机号已注册".equals(toast()));
        // A refused request re-enables the button and changes its text so the user can try again.
        assertTrue(v("btn_get_verification_code").isEnabled());
        assertEquals("重新获取", text("btn_get_verification_code"));

        type("et_regist_phone", "13900000004");
        getCode("btn_get_verification_code", "13900000004");
        type("et_regist_verification_code", "000000");
        type("et_regist_password", "pw");
        ((CheckBox) v("cb_read")).setChecked(true);
        click("btn_phone_regist");
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code must leave no account created on the server.
        assertFalse(server.accounts.containsKey("13900000004"));
    }

    @Test
    public void theCodeButtonComesBackWhenTheCountdownEnds() throws Exception {
        openLogin();
        click("ll_goto_phone_regist");
        type("et_regist_phone", "13900000005");
        getCode("btn_get_verification_code", "13900000005");
        Object fragment = loginView().getChildFragmentManager().findFragmentByTag("dkwOrdinaryLoginFragment");
        Field timerTime = fragment.getClass().getDeclaredField("timerTime");
        timerTime.setAccessible(true);
        // Setting the fragment's private timerTime to 1 through reflection makes the countdown end
        // quickly; the test breaks if that field is renamed.
        timerTime.setInt(fragment, 1);
        waitFor(() -> "重新获取".equals(text("btn_get_verification_code")));
        assertTrue(v("btn_get_verification_code").isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        account("13900000006", "oldpass", "小号A");
        openLogin();
        click("tv_forget_password");
        assertTrue(shown("cl_forget_password"));
        type("et_forget_password_phone", "13900000006");
        getCode("btn_forget_password_verification_code", "13900000006");
        // Support and back while the countdown runs, then a second code.
        click("btn_contact_kefu");
        click("btn_kefu_return");
        // After the support page and back, a second code must still be obtainable for the same
        // phone.
        type("et_forget_password_phone", "13900000006");
        getCode("btn_forget_password_verification_code", "13900000006");
        type("et_forget_password_verification_code", String.valueOf(server.smsCode("13900000006")));
        type("et_new_password", "newpass");
        click("btn_forget_password");
        waitFor(() -> shown("cl_login"));
        assertEquals("密码修改成功", toast());

        type("et_username", "13900000006");
        type("et_password", "oldpass");
        click("btn_login");
        // After the reset, the old password must fail and the new one must log in.
        waitFor(() -> "密码错误".equals(toast()));
        type("et_password", "newpass");
        click("btn_login");
        waitFor(() -> shown("cl_sub_user"));
    }

    @Test
    public void unreadableRepliesStillAnswerTheirCallers() {
        initSdk();
        for (String action : new String[]{"subReName", "forgetPassword", "delSub"}) {
            // Each of these actions gets a body that is not in the expected reply format, and
            // every callback must still run, with null.
            server.rawAnswers.put(action, "<html>busy</html>");
        }
        // Synchronized because the three callbacks may run on other threads.
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        UserConnectManage.getInstance().subReNmae("1000", "新名字", r -> answers.add("rename:" + r));
        UserConnectManage.getInstance().forgetPassword("13900000007", "123456", "newpass", r -> answers.add("forget:" + r));
        UserConnectManage.getInstance().deleteSubName("1000", "dkw13900000007", r -> answers.add("delete:" + r));
        waitFor(() -> answers.size() == 3);
        assertTrue(answers.containsAll(Arrays.asList("rename:null", "forget:null", "delete:null")));
    }

    @Test
    public void customerServiceWechatCopyAndAgreementPages() {
        openLogin();
        assertTrue(text("tv_wx_number").startsWith("客服微信：dkw_service"));
        click("tv_wx_number");
        assertEquals("复制成功", toast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("dkw_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click("tv_forget_password");
        click("btn_contact_kefu");
        assertTrue(shown("cl_kefu"));
        // The support text shows the init data's customer tips with each | turned into a line
        // break.
        assertEquals(InitBean.getInstance().getData().getCustomerTips().replace("|", "\n"), text("tv_contact_kefu_text"));
        click("btn_kefu_return");
        assertTrue(shown("cl_forget_password"));

        click("btn_return_login");
        click("ll_goto_phone_regist");
        click("tv_user_agreement");
        assertTrue(shown("rl_web"));
        // Reads the WebView's last loaded URL through Robolectric's shadow, telling the agreement
        // page from the policy page by its a parameter.
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) v("wv")).getLastLoadedUrl().endsWith("a=agreement"));
        click("btn_wv_ok");
        click("tv_privacy_policy");
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) v("wv")).getLastLoadedUrl().endsWith("a=policy"));
    }
}
