/*
 * Drives the notice dialog that opens after a login and the exit dialog through the public SDK
 * entry points, against the test server's runtime configuration. Each test first writes its
 * configuration into server.runtimeConf, then runs init and login through the SdkTestBase helpers.
 * It reads the dialogs back from the activity's fragment manager by their tags "noticeList" and
 * "exit". Every view lookup fetches the dialog again after idle(), so it sees the fragment that is
 * attached at that moment.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.MD5Utils;
import com.nordetix.dkw.sdk.utils.SpUtils;
import com.nordetix.dkw.sdk.view.DkwExitView;
import com.nordetix.dkw.sdk.view.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The notices after login and the exit dialog. */
public class NoticeExitTest extends SdkTestBase {

    /**
     * Builds count notice entries numbered from 1, each with tag tN, a title and an HTML paragraph
     * as its body, and stores them as notice_list. It has to run before the initSdk that should
     * see the list. With count 2 the list holds t1 and t2.
     */
    private void notices(int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            list.put(new JSONObject().put("is_universal", "1").put("tag", "t" + i)
                    .put("title", "标题" + i).put("content", "<p>内容" + i + "</p>"));
        }
        server.runtimeConf.put("notice_list", list);
    }

    /**
     * Returns null once the dialog is dismissed, which the tests use to check that it closed.
     */
    private DialogFragment noticeDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("noticeList");
    }

    private TextView notice(String name) {
        return find(noticeDialog().getView(), name);
    }

    /**
     * With two notices the second tab shows and the third stays gone. Ticking cb_read before
     * closing stores a non-zero no-more-notice time, and a later login in the same process then
     * shows no dialog.
     */
    @Test
    public void noticesShowAfterLoginWithTabsAndStayAwayForTheDayWhenAsked() throws Exception {
        notices(2);
        loggedIn();
        idle();
        assertNotNull(noticeDialog());
        assertEquals(View.VISIBLE, notice("tv_tag_2").getVisibility());
        assertEquals(View.GONE, notice("tv_tag_3").getVisibility());
        assertEquals("标题1", notice("tv_notice_title").getText().toString());
        // The body was sent wrapped in paragraph tags, so the shown text is compared trimmed, with
        // the tags gone.
        assertEquals("内容1", notice("tv_notice_content").getText().toString().trim());
        notice("tv_tag_2").performClick();
        idle();
        assertEquals("标题2", notice("tv_notice_title").getText().toString());
        assertEquals("内容2", notice("tv_notice_content").getText().toString().trim());

        ((CheckBox) find(noticeDialog().getView(), "cb_read")).setChecked(true);
        find(noticeDialog().getView(), "iv_close").performClick();
        idle();
        assertNull(noticeDialog());
        assertTrue(SpUtils.getNomoreNoticeTime(activity) > 0);

        // The recorded events are cleared so that pickSub waits for a new login: line; has()
        // matches any earlier event with that prefix.
        DkwGameSdk.getInstance().doLogout();
        callback.events.clear();
        loginTo("13800000001", "pass123");
        pickSub(0);
        idle();
        assertNull(noticeDialog());
    }

    /**
     * Closing without the checkbox leaves the stored time at 0. The test then changes the list to
     * three entries and runs initSdk again before the second login.
     */
    @Test
    public void oneNoticeHasNoTabsAndThreeHaveThree() throws Exception {
        notices(1);
        loggedIn();
        idle();
        assertEquals(View.GONE, notice("tv_tag_1").getVisibility());
        assertEquals("标题1", notice("tv_notice_title").getText().toString());
        find(noticeDialog().getView(), "iv_close").performClick();
        idle();
        assertEquals(0, SpUtils.getNomoreNoticeTime(activity));

        notices(3);
        DkwGameSdk.getInstance().doLogout();
        callback.events.clear();
        initSdk();
        loginTo("13800000001", "pass123");
        pickSub(0);
        idle();
        assertEquals(View.VISIBLE, notice("tv_tag_3").getVisibility());
        notice("tv_tag_3").performClick();
        idle();
        assertEquals("标题3", notice("tv_notice_title").getText().toString());
    }

    /**
     * Calls doExit with a listener that records exit:true or exit:false, drains the main looper,
     * and returns the fragment tagged exit, or null if none is shown.
     */
    private DialogFragment openExit() {
        DkwGameSdk.getInstance().doExit(activity, isExit -> callback.events.add("exit:" + isExit));
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("exit");
    }

    /**
     * The picture URL points at the test server's CLOSE_PIC_PATH, and once it loads it is cached
     * in the cache directory under the MD5 of that URL. Without the box package a click shows a
     * toast and opens jump_address; once that package is installed, the same click opens
     * jump_game_alias instead.
     */
    @Test
    public void exitShowsTheClosePictureAndItsJump() throws Exception {
        String pic = "http://test.api.gamesdk.example" + standin.SdkServer.CLOSE_PIC_PATH;
        server.runtimeConf.put("close_jump", new JSONObject().put("type", "1").put("close_pic", pic)
                .put("jump_address", "http://test.api.gamesdk.example/jump").put("jump_game_alias", "dkwbox://game/demo"));
        initSdk();
        DialogFragment exit = openExit();
        MyImageView image = find(exit.getView(), "iv_close_pic");
        assertEquals(View.VISIBLE, image.getVisibility());
        // waitFor polls for up to 15 seconds until the drawable is a bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(activity.getCacheDir(), MD5Utils.getMD5(pic)).exists());

        image.performClick();
        assertEquals("未安装“达咖玩”", toast());
        assertEquals(Uri.parse("http://test.api.gamesdk.example/jump"), shadowOf(activity).getNextStartedActivity().getData());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.dkw.dkwgames";
        shadowOf(activity.getPackageManager()).installPackage(box);
        image.performClick();
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("dkwbox://game/demo"), jump.getData());
    }

    /**
     * Saves the activity state while the exit dialog is shown, clears DkwExitView's static
     * exitCallback as a new process would, and rebuilds the activity from that state. Cancel must
     * still dismiss the restored dialog.
     */
    @Test
    public void anExitDialogRestoredAfterTheProcessWasGoneStillCloses() throws Exception {
        initSdk();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        DkwGameSdk.getInstance().doExit(game.get(), isExit -> callback.events.add("exit:" + isExit));
        idle();
        Activity restored = restoredInANewProcess(game, DkwExitView.class, "exitCallback");
        DialogFragment exit = (DialogFragment) restored.getFragmentManager().findFragmentByTag("exit");
        find(exit.getView(), "btn_cancel").performClick();
        idle();
        assertNull(restored.getFragmentManager().findFragmentByTag("exit"));
    }

    /**
     * Without close_jump in the configuration the picture stays hidden. Cancel reports exit:false
     * and keeps the login. Ok reports exit:true and ends the login, which is checked right after
     * the click with no idle().
     */
    @Test
    public void cancelKeepsPlayingAndOkEndsTheSdk() {
        loggedIn();
        DialogFragment exit = openExit();
        assertEquals(View.GONE, find(exit.getView(), "iv_close_pic").getVisibility());
        find(exit.getView(), "btn_cancel").performClick();
        idle();
        assertEquals("exit:false", callback.events.get(callback.events.size() - 1));
        assertNull(activity.getFragmentManager().findFragmentByTag("exit"));
        assertTrue(UserInfoManage.getInstance().isLogin());

        exit = openExit();
        find(exit.getView(), "btn_ok").performClick();
        assertEquals("exit:true", callback.events.get(callback.events.size() - 1));
        assertFalse(UserInfoManage.getInstance().isLogin());
    }
}
