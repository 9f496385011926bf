/*
 * Drives the SDK's floating ball with real touch events and the main looper's clock. Helpers read
 * the ball view and its window params out of the FloatManage singleton by reflection, and feed it
 * touches. Page calls reach the panel through the JavaScript interface on its WebView. Tests check
 * snapping, fading and tucking against the params' x and alpha, then check the panel's url and
 * actions.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.view.DkwFloatViewView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** The float ball: shown and hidden, dragged and snapped, tucked, and its panel with the page's calls. */
public class FloatBallTest extends SdkTestBase {

    /**
     * Reads a private field of the FloatManage singleton by name, so renaming floatView or
     * floatLayoutParams there makes every helper below throw NoSuchFieldException.
     */
    private Object floatField(String name) throws Exception {
        Field field = FloatManage.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(FloatManage.getInstance());
    }

    private View ball() throws Exception {
        return (View) floatField("floatView");
    }

    private WindowManager.LayoutParams params() throws Exception {
        return (WindowManager.LayoutParams) floatField("floatLayoutParams");
    }

    /**
     * Dispatches straight to the ball view, skipping hit testing; y stays at 500 so only x varies,
     * and down time equals event time.
     */
    private void touch(int action, int x) throws Exception {
        long now = SystemClock.uptimeMillis();
        ball().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 500, 0));
    }

    /** A player's tap: the finger goes down and up where the ball is, which makes the click. */
    private void tap(int x) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        idle();
    }

    /**
     * Logs in before asking for the ball, then idles the main looper so the show posted to it has
     * run before the view is read.
     */
    private View shownBall() throws Exception {
        loggedIn();
        DkwGameSdk.getInstance().doShowFloatView(activity);
        idle();
        return ball();
    }

    @Test
    public void theBallShowsAfterLoginAndHides() throws Exception {
        View ball = shownBall();
        assertTrue(ball.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.getVisibility());
        DkwGameSdk.getInstance().doHideFloatView(activity);
        idle();
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void visibleFloatZeroKeepsTheBallOff() throws Exception {
        server.runtimeConf.put("visible_float", 0);
        View ball = shownBall();
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void dragSnapsToTheNearerEdgeThenFadesAndTucks() throws Exception {
        View ball = shownBall();
        // Worked case with a width of 1080 and a 150-pixel ball: a drag to 1030 is right of the
        // middle, so x snaps to 930 at full alpha. The tuck then puts x at 930 + 100 = 1030, two
        // thirds off screen.
        int width = DeviceUtils.getWidthPixels();
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, width - 50);
        touch(MotionEvent.ACTION_UP, width - 50);
        assertEquals(width - ball.getWidth(), params().x);
        assertEquals(1f, params().alpha, 0f);

        // 2100 ms without a touch is enough for the fade to half alpha; the next 600 ms cover the
        // tuck.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0.5f, params().alpha, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(width - ball.getWidth() + ball.getWidth() * 2 / 3, params().x);
        // The tucked ball swaps its image for the right-side hidden drawable, compared by the
        // resource id it was created from.
        ImageView img = find(ball, "img_float");
        assertEquals(ResourceIdUtil.getDrawableId(activity, "dkw_float_hide_view_right"),
                shadowOf(img.getDrawable()).getCreatedFromResId());

        // A tap on the tucked ball slides it back out instead of opening the panel.
        tap(width - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(width - ball.getWidth(), params().x);
        assertNull(activity.getFragmentManager().findFragmentByTag("float"));

        touch(MotionEvent.ACTION_DOWN, width - 50);
        // One pixel left of the middle, so the ball snaps to the left edge at 0 and later tucks to
        // minus two thirds of its width, with the left-side drawable.
        touch(MotionEvent.ACTION_MOVE, width / 2 - 1);
        touch(MotionEvent.ACTION_UP, width / 2 - 1);
        assertEquals(0, params().x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(-(ball.getWidth() * 2 / 3), params().x);
        assertEquals(ResourceIdUtil.getDrawableId(activity, "dkw_float_hide_view_left"),
                shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    /**
     * A tap at x 10 lands on a ball sitting at the left edge; opening the panel hides the ball and
     * adds a fragment tagged float.
     */
    private DialogFragment openPanel() throws Exception {
        tap(10);
        assertEquals(View.GONE, ball().getVisibility());
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("float");
    }

    /**
     * Looks up the interface registered as nordetix and invokes every public method with the given
     * name using the same arguments, then idles so work posted by the call runs.
     */
    private void callPage(DialogFragment panel, String method, Object... args) throws Exception {
        WebView web = find(panel.getView(), "web");
        Object js = shadowOf(web).getJavascriptInterface("nordetix");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
        idle();
    }

    @Test
    public void aTapOpensThePanelOnTheBallsSideWithTheSignedUrl() throws Exception {
        shownBall();
        DialogFragment panel = openPanel();
        assertNotNull(panel);
        View content = find(panel.getView(), "rl_web_content");
        // Index 0 in the panel's root puts the web content first, on the ball's side when the ball
        // sits on the left.
        assertEquals(0, ((android.view.ViewGroup) panel.getView()).indexOfChild(content));
        WebView web = find(panel.getView(), "web");
        String url = shadowOf(web).getLastLoadedUrl();
        // The url carries the game alias and user name, and an empty roleid because no role was
        // submitted. A sign of 32 lowercase hex digits and an empty float value follow.
        assertTrue(url, url.startsWith(server.runtimeConf.getString("visible_float_url") + "?alias=demo_game&userid="
                + UserInfoManage.getInstance().getUserName() + "&roleid=&sign="));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}&float=$"));
        // An app link on the page, through the url form that Android 5 and 6 call.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dkwbox://box/game"));
        assertEquals("未安装“大咖玩”", toast());

        callPage(panel, "floatLogout");
        assertTrue(callback.events.contains("floatLogout:true"));
        assertFalse(UserInfoManage.getInstance().isLogin());
        assertNull(activity.getFragmentManager().findFragmentByTag("float"));
    }

    @Test
    public void aPanelRestoredInANewProcessOpensBeforeInitHasData() throws Exception {
        initSdk();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Opens the panel directly on a bare activity, with no ball and no login, so only init has
        // run before the process restore.
        DkwFloatViewView.showFloatActivity(game.get(), true);
        idle();
        Activity restored = restoredInANewProcess(game, InitBean.class, "initBean");
        assertNotNull(restored.getFragmentManager().findFragmentByTag("float"));
    }

    @Test
    public void thePageCanHideTheBallAndClosePanel() throws Exception {
        shownBall();
        DialogFragment panel = openPanel();
        callPage(panel, "dismissFloat");
        assertNull(activity.getFragmentManager().findFragmentByTag("float"));
        assertEquals(View.VISIBLE, ball().getVisibility());

        panel = openPanel();
        callPage(panel, "hideFloatView", true);
        callPage(panel, "dismissFloat");
        assertEquals(View.GONE, ball().getVisibility());

        // Marks the ball as shown again after the page's hide request, so the next tap opens the
        // panel once more.
        FloatManage.getInstance().setFloatViewIsShow(true);
        panel = openPanel();
        find(panel.getView(), "btn_float_hide").performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("float"));
        assertEquals(View.GONE, ball().getVisibility());
    }
}
