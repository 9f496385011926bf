/*
 * Walks the login dialog from the account screen through the sub-account list into the game. It
 * checks what login leaves behind: the callback's user info, the logged-in state and the saved
 * name and token. Further tests recreate or restore the dialog, feed bad input, work the
 * saved-name list and replay a saved login.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.info.UserInfo;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.view.DkwLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import standin.SdkServer;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginGoesThroughTheSubAccountListToTheGame() {
        SdkServer.Account account = loggedIn();
        // The game gets the picked sub-account's id and nickname plus a non-empty sign. The phone
        // joins the saved names, and the access token is stored as loginToken.
        UserInfo user = callback.userInfo;
        assertEquals(account.subs.get(0)[0], user.getsUserId());
        assertEquals("小号A", user.getsNickName());
        assertFalse(user.getSign().isEmpty());
        assertTrue(UserInfoManage.getInstance().isLogin());
        assertEquals(account.username, UserInfoManage.getInstance().getUserName());
        assertTrue(NordeTixSqliteUtils.getInstance().getUserNames().contains(account.phone));
        HashMap<String, String> saved = NordeTixSqliteUtils.getInstance().getUserLoginInfo();
        assertEquals(account.accessToken, saved.get("loginToken"));
        assertNull(loginView());
    }

    @Test
    public void aLoginDialogRecreatedWithItsActivityKeepsOneScreenThatLogsIn() {
        initSdk();
        SdkServer.Account account = account("13800000002", "pass123", "小号A");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        DkwGameSdk.getInstance().doLogin(game.get());
        idle();
        // Recreating the activity restores the dialog fragment. Exactly one child in fl_login
        // shows the screen is not stacked twice, and that screen must still log in to the
        // sub-account list.
        game.recreate();
        idle();
        DkwLoginView login = (DkwLoginView) game.get().getFragmentManager().findFragmentByTag("login");
        ViewGroup frame = find(login.getView(), "fl_login");
        assertEquals(1, frame.getChildCount());
        ((EditText) find(frame, "et_username")).setText(account.phone);
        ((EditText) find(frame, "et_password")).setText(account.password);
        find(frame, "btn_login").performClick();
        waitFor(() -> find(frame, "cl_sub_user").isShown());
    }

    @Test
    public void aLoginDialogRestoredInANewProcessShowsBeforeInitHasData() throws Exception {
        initSdk();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        DkwGameSdk.getInstance().doLogin(game.get());
        idle();
        // Even with init's data absent in the restored process, the restored dialog must show its
        // account screen.
        Activity restored = restoredInANewProcess(game, InitBean.class, "initBean");
        DkwLoginView login = (DkwLoginView) restored.getFragmentManager().findFragmentByTag("login");
        assertTrue(find(login.getView(), "cl_login").isShown());
    }

    @Test
    public void wrongPasswordUnknownNameAndEmptyFieldsAreToasted() {
        initSdk();
        account("13800000001", "pass123", "小号A");
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        // Empty fields fail at once, while the wrong password and the unknown name are answered
        // after a wait; the account screen stays and nothing is saved.
        click("btn_login");
        assertEquals("用户名或密码不可为空", toast());
        type("et_username", "13800000001");
        type("et_password", "wrong");
        click("btn_login");
        waitFor(() -> "密码错误".equals(toast()));
        type("et_username", "13899999999");
        type("et_password", "pass123");
        click("btn_login");
        waitFor(() -> "账号不存在".equals(toast()));
        assertTrue(shown("cl_login"));
        assertNull(NordeTixSqliteUtils.getInstance().getUserLoginInfo());
    }

    @Test
    public void savedNamesShowAtMostFiveAndOneCanBeDeleted() {
        initSdk();
        // Six names saved in order: the newest, ending in 6, is prefilled and the list holds five.
        for (int i = 1; i <= 6; i++) {
            NordeTixSqliteUtils.getInstance().saveUserName("1380000000" + i);
        }
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        assertEquals("13800000006", text("et_username"));
        click("img_show_user_list");
        ListView users = v("lv_users");
        assertEquals(View.VISIBLE, users.getVisibility());
        assertEquals(5, users.getAdapter().getCount());

        // Deleting row 0 removes the name ending in 6, so the one ending in 5 moves to the top. A
        // click at position 1 then fills in the name ending in 4 and closes the list.
        View row = users.getAdapter().getView(0, null, users);
        find(row, "img_delete_username").performClick();
        assertEquals("删除成功", toast());
        assertFalse(NordeTixSqliteUtils.getInstance().getUserNames().contains("13800000006"));
        assertEquals("13800000005", users.getAdapter().getItem(0));

        users.performItemClick(null, 1, 1);
        assertEquals("13800000004", text("et_username"));
        assertEquals(View.GONE, users.getVisibility());
    }

    @Test
    public void nextLoginTakesTheSavedLoginAndAStaleOneFallsBackToTheLoginScreen() {
        SdkServer.Account account = loggedIn();
        DkwGameSdk.getInstance().doLogin(activity);
        waitFor(() -> shown("cl_sub_user"));
        // A saved login skips the account screen: autoLogin is sent with the main user name and
        // the sub-account list opens.
        assertEquals(account.username, server.lastRequest.get("autoLogin").get("username"));
        loginView().dismiss();
        idle();

        // Changing the token on the server makes the saved one stale. The next login toasts, falls
        // back to the account screen and clears the saved login.
        account.accessToken = "changed-elsewhere";
        DkwGameSdk.getInstance().doLogin(activity);
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        assertTrue(shown("cl_login"));
        assertNull(NordeTixSqliteUtils.getInstance().getUserLoginInfo());
    }
}
