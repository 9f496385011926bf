/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the SDK's static
 * singletons and selected static fields, starts a new test server keyed with the SDK's server key,
 * and creates a new activity and Recorder. The helpers drive the login dialog by resource name:
 * loginRoot reaches the account screens through the login fragment's child fragment manager, and
 * v, click, type, text and shown all resolve from there. Work on SDK threads is awaited with
 * waitFor, which keeps draining the main looper while it polls; idle alone runs only the tasks
 * already queued. Recorder is the game callback that turns each SDK call into an event line with a
 * prefix.
 */
package com.nordetix.dkw.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.db.BoxUserInfo;
import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.info.RealNameInfo;
import com.nordetix.dkw.sdk.info.UserInfo;
import com.nordetix.dkw.sdk.internal.DkwInternal;
import com.nordetix.dkw.sdk.internal.NordeTixSetting;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.SdkConnectManage;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.manage.UserConnectManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.view.DkwLoginView;
import com.nordetix.dkw.sdk.view.DkwOrdinaryLoginFragment;
import com.obmebex.sdkall.sdk.request.QYRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SdkServer;

/**
 * Starts the server stand-in for each test and gives each test the SDK as a fresh process would
 * have it: Robolectric keeps statics across the tests of one sandbox, so the SDK's singletons are
 * dropped here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The three permissions that grantPermissions gives the application; QYRequestTest also passes
     * them to onRequestPermissionsResult.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected SdkServer server;
    protected Recorder callback;
    protected Activity activity;
    protected Application application;

    @Before
    public void startSdk() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Closed on the current instance before it is replaced below, so a timer or service left
        // from the previous test is told to stop.
        NordeTixSetting.getInstance().closeToastTimer();
        NordeTixSetting.getInstance().closeHearbeatService();
        // For each listed class, clears every static field whose type is the class itself, plus
        // any static named realNameInfo, userMap or loginCallback. Other statics keep their
        // values.
        for (Class<?> c : new Class<?>[]{NordeTixSqliteUtils.class, SdkConnectManage.class, UserConnectManage.class,
                FloatManage.class, UserInfoManage.class, InitBean.class, DkwInternal.class, BoxUserInfo.class,
                QYRequest.class, DkwOrdinaryLoginFragment.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == c
                        || field.getName().equals("realNameInfo") || field.getName().equals("userMap")
                        || field.getName().equals("loginCallback"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These two singletons are set to new instances instead of null, built through their
        // no-argument constructors even when those are private.
        setStatic(NordeTixSetting.class, "nordeTixSetting", newInstance(NordeTixSetting.class));
        setStatic(SdkGameConstantManage.class, "sdkGameConstantManage", newInstance(SdkGameConstantManage.class));
        // DeviceUtils gets the application directly as its static context.
        setStatic(DeviceUtils.class, "context", application);
        // A device always has an Android id; Robolectric's starts empty.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The server is keyed with the SDK's SERVER_KEY and given the bytes of the float-view
        // drawable as an image. QYRequestTest restarts it with another key to make init fail.
        server = new SdkServer(SdkGameConstantManage.getInstance().getSERVER_KEY(),
                Files.readAllBytes(Paths.get("src/main/res/drawable/dkw_float_view.png"))).start();
        callback = new Recorder();
        // setupActivity takes the activity through create, start and resume, so dialogs can be
        // added to its fragment manager.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantPermissions() {
        shadowOf(application).grantPermissions(PERMISSIONS);
    }

    /** Init as a game does it with the permissions granted; waits for onInit. */
    protected void initSdk() {
        // Permissions are granted before initSdk. The helper returns once any init: event is
        // recorded, whether it is true or false.
        grantPermissions();
        DkwGameSdk.getInstance().initSdk(activity, callback);
        waitFor(() -> callback.has("init:"));
    }

    protected static void idle() {
        // Runs every task queued on the main looper now. Tasks that other threads post later need
        // another call, which waitFor makes in its loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected DkwLoginView loginView() {
        // Null until doLogin has shown the login dialog and the looper has run.
        return (DkwLoginView) activity.getFragmentManager().findFragmentByTag("login");
    }

    /** The root view of the login dialog's account screens. */
    protected View loginRoot() {
        return loginView().getChildFragmentManager().findFragmentByTag("dkwOrdinaryLoginFragment").getView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(View root, String name) {
        // Resolves the name to an id through ResourceIdUtil. The cast is unchecked, so a wrong
        // view type fails with ClassCastException where the caller assigns the result.
        return (T) root.findViewById(ResourceIdUtil.getViewId(activity, name));
    }

    protected <T extends View> T v(String name) {
        return find(loginRoot(), name);
    }

    protected void click(String name) {
        // Idles after the click so that work posted to the main looper runs before the next check.
        v(name).performClick();
        idle();
    }

    protected void type(String name, String text) {
        ((EditText) v(name)).setText(text);
    }

    protected String text(String name) {
        return ((TextView) v(name)).getText().toString();
    }

    protected boolean shown(String name) {
        return v(name).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected SdkServer.Account account(String phone, String password, String... subs) {
        // Registers the phone and password on the server and adds one sub-account per name, in
        // order, so pickSub(0) picks the first.
        SdkServer.Account account = server.addAccount(phone, password);
        for (String sub : subs) {
            server.addSub(account, sub);
        }
        return account;
    }

    /** Opens the login dialog and logs the account in up to its sub-account list. */
    protected void loginTo(String phone, String password) {
        DkwGameSdk.getInstance().doLogin(activity);
        idle();
        type("et_username", phone);
        type("et_password", password);
        click("btn_login");
        waitFor(() -> shown("cl_sub_user"));
    }

    /** Taps a sub-account in the list and waits for onLoginResult. */
    protected void pickSub(int position) {
        ListView list = v("lv_sub_user");
        // Passes position as both the position and the id of the clicked item.
        list.performItemClick(null, position, position);
        waitFor(() -> callback.has("login:"));
    }

    /** Init, then an account that the server knows as a checked adult logs in up to its sub-accounts. */
    protected void checkedAdultAtSubAccounts(String phone) {
        initSdk();
        SdkServer.Account account = account(phone, "pass123", "小号A");
        // Set on the server's account before login, so the login sees real-name status 1 and age
        // 30.
        account.autonym = 1;
        account.age = 30;
        loginTo(account.phone, account.password);
    }

    /** Init, then a whole account login as a player does it. */
    protected SdkServer.Account loggedIn() {
        initSdk();
        SdkServer.Account account = account("13800000001", "pass123", "小号A");
        loginTo(account.phone, account.password);
        pickSub(0);
        return account;
    }

    /** Runs the main looper until the condition holds, while the SDK's threads talk to the server. */
    public static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 15 seconds, draining the main looper before each check and sleeping 20
        // ms between checks. An exception from the condition, such as a view that is not there
        // yet, counts as not yet true. A timeout or an interrupt throws AssertionError, which
        // fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception notYet) {
                // the screen is not there yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The activity as the system brings it back in a new process: from its saved state, with the
     * static that the old process held gone.
     */
    protected static Activity restoredInANewProcess(ActivityController<Activity> game, Class<?> c, String staticField) throws Exception {
        Bundle state = new Bundle();
        // The state must be saved before the static is cleared. The new activity is then set up
        // from that bundle, so its fragments, such as the exit dialog, are restored from saved
        // state.
        game.saveInstanceState(state);
        setStatic(c, staticField, null);
        return Robolectric.buildActivity(Activity.class).setup(state).get();
    }

    /** Whether some thread is still running code of the class, such as a looper that it started. */
    protected static boolean threadIn(Class<?> c) {
        // Matches by class-name prefix, so nested and anonymous classes such as Name$1 count as
        // well.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(c.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object newInstance(Class<?> c) throws Exception {
        // Opens private no-argument constructors so that singleton replacements can be built.
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // Writes a static field by name, private or not. An unknown name throws
        // NoSuchFieldException.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game's callback: keeps each call as a line, e.g. "init:true" or "login:1000". */
    public static class Recorder implements NordeTixCallback {
        /**
         * SDK threads may add events while a test thread reads them, so the list is synchronized,
         * and has() locks it while iterating.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * volatile so a test thread sees the latest values written from a callback thread.
         */
        public volatile UserInfo userInfo;
        public volatile RealNameInfo realNameInfo;

        /**
         * True if any recorded event starts with the prefix, so earlier events keep matching until
         * events is cleared.
         */
        public boolean has(String prefix) {
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onInit(boolean isSuccess) {
            events.add("init:" + isSuccess);
        }

        @Override
        public void onLoginResult(UserInfo info) {
            // Set before the event is added, so a waiter that sees login: also sees userInfo.
            userInfo = info;
            events.add("login:" + info.getsUserId());
        }

        @Override
        public void onLogoutResult(boolean isSuccess) {
            events.add("logout:" + isSuccess);
        }

        @Override
        public void onPayResult(String type, String content) {
            events.add("pay:" + type + ":" + content);
        }

        @Override
        public void onFloatWindowLogoutResult(boolean isSuccess) {
            events.add("floatLogout:" + isSuccess);
        }

        @Override
        public void onRealNameResult(RealNameInfo info) {
            // Set before the event is added, so a waiter that sees realName: also sees
            // realNameInfo.
            realNameInfo = info;
            events.add("realName:" + info);
        }

        @Override
        public void onSubmitRoleInfoResult(int result, String message) {
            events.add("role:" + result + ":" + message);
        }

        @Override
        public void onFail(int result, String message) {
            events.add("fail:" + result + ":" + message);
        }
    }
}
