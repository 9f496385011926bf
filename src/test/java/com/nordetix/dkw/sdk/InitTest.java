/*
 * Covers SDK init against the test server. It checks which switches the server config turns on and
 * a refused sign. It also checks the two things that can hold init back: the runtime permission
 * request and the overlay permission dialog. Each case ends by waiting for the single init event
 * on the callback.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.info.NordeTixConstant;
import com.nordetix.dkw.sdk.internal.NordeTixSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InitTest extends SdkTestBase {

    @Test
    public void initSucceedsAndTakesTheSwitchesFromTheServerConfig() throws Exception {
        // anti_indulgence maps to the heartbeat switch, real_name to the real-name switch and
        // heartbeat_frequency to the interval; the event list must hold init:true alone.
        server.runtimeConf.put("anti_indulgence", 1).put("real_name", 1).put("heartbeat_frequency", 30);
        initSdk();
        assertEquals("[init:true]", callback.events.toString());
        NordeTixSetting setting = NordeTixSetting.getInstance();
        assertTrue(setting.isInitSuccess());
        assertTrue(setting.isOpenHeartbeat());
        assertTrue(setting.isOpenReanName());
        assertEquals(30, setting.getHeartbeatFrequency());
    }

    @Test
    public void switchesStayOffWhenTheConfigTurnsThemOff() {
        initSdk();
        assertFalse(NordeTixSetting.getInstance().isOpenHeartbeat());
        assertFalse(NordeTixSetting.getInstance().isOpenReanName());
    }

    @Test
    public void initReportsFalseWhenTheServerRefusesTheSign() {
        grantPermissions();
        NordeTixConstant constant = new NordeTixConstant();
        constant.setGame("demo_game");
        // A server key the server does not accept fails init: the callback gets init:false, and
        // InitBean keeps code 1000 with no data.
        constant.setServerKey("not_the_server_key");
        DkwGameSdk.getInstance().initSdk(activity, constant, callback);
        waitFor(() -> callback.has("init:"));
        assertEquals("[init:false]", callback.events.toString());
        assertFalse(NordeTixSetting.getInstance().isInitSuccess());
        assertEquals(1000, InitBean.getInstance().getCode());
        assertNull(InitBean.getInstance().getData());
    }

    @Test
    public void missingPermissionsAreRequestedAndInitGoesOnOnceGranted() {
        DkwGameSdk.getInstance().initSdk(activity, callback);
        // Idling lets the posted permission request run; until its result comes back, init reports
        // nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(callback.has("init:"));
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        grantPermissions();
        // 0 is PackageManager.PERMISSION_GRANTED for each permission, and the request code is the
        // one the SDK asked with.
        DkwGameSdk.getInstance().onRequestPermissionsResult(activity, requestCode, PERMISSIONS, new int[]{0, 0, 0});
        waitFor(() -> callback.has("init:"));
        assertEquals("[init:true]", callback.events.toString());
    }

    @Test
    public void deniedPermissionsAreNotAskedForAgainAndInitGoesOn() {
        DkwGameSdk.getInstance().initSdk(activity, callback);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Object request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED; init goes on anyway, and the same request object afterwards
        // shows no second request was made.
        DkwGameSdk.getInstance().onRequestPermissionsResult(activity, 0x20, PERMISSIONS, new int[]{-1, -1, -1});
        waitFor(() -> callback.has("init:"));
        assertEquals("[init:true]", callback.events.toString());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void withoutTheOverlayPermissionTheDialogLeadsBackIntoInit() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // An errored SYSTEM_ALERT_WINDOW app-op makes the overlay permission read as not granted,
        // so init stops at an alert dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        initSdk0();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(callback.has("init:"));

        // "打开设置" opens the overlay settings; coming back from there runs init.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Handing the activity result back with code 0x20 resumes init; the same code is accepted
        // as a permission result above.
        DkwGameSdk.getInstance().onActivityResult(activity, 0x20, 0, null);
        waitFor(() -> callback.has("init:"));
        assertEquals("[init:true]", callback.events.toString());

        // "稍后设置" goes on with init straight away.
        callback.events.clear();
        initSdk0();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> callback.has("init:"));
        assertEquals("[init:true]", callback.events.toString());
    }

    private void initSdk0() {
        // Permissions are granted first so the overlay dialog is the only thing holding init;
        // idling lets it appear.
        grantPermissions();
        DkwGameSdk.getInstance().initSdk(activity, callback);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
