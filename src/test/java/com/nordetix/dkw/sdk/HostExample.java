package com.nordetix.dkw.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;

import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.sdk.request.QYRequest;

import org.junit.Test;

/**
 * The start: plays the aggregator's part against the server stand-in. It loads the plug-in, inits
 * it, grants the permissions that the SDK asks for as a player would, and logs in once init has
 * succeeded. Run with: mvn -q test -Dtest=HostExample
 */
public class HostExample extends SdkTestBase {

    @Test
    public void aggregatorInitsAndOpensTheLogin() {
        final QYRequest plugin = QYRequest.getInstance(activity);
        final boolean[] initDone = {false};
        OnThirdSdkListener host = new OnThirdSdkListener() {
            public void onInitSucces() {
                System.out.println("host: onInitSucces");
                initDone[0] = true;
            }

            public void onInitFail(String msg, int code) {
                System.out.println("host: onInitFail " + msg + " " + code);
                initDone[0] = true;
            }

            public void onLoginSuccess(CallbackInfo info) {
                System.out.println("host: onLoginSuccess userId=" + info.userId);
            }

            public void onLoginFail(String msg, int code) {
                System.out.println("host: onLoginFail " + msg + " " + code);
            }

            public void onLogoutSuccess() {
                System.out.println("host: onLogoutSuccess");
            }

            public void onPaySuccess(String orderId) {
                System.out.println("host: onPaySuccess " + orderId);
            }

            public void onPayFail(String msg, int code) {
                System.out.println("host: onPayFail " + msg + " " + code);
            }

            public void onExitSuccess() {
                System.out.println("host: onExitSuccess");
            }
        };
        plugin.setTargetsdkListener(host);
        plugin.doThridInit(host);

        // The SDK asks for its permissions; the player grants them and the host hands the answer on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        System.out.println("host: permissions requested, the player grants them");
        grantPermissions();
        plugin.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{0, 0, 0});
        waitFor(() -> initDone[0]);

        plugin.doThirdLogin(host);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment login = (DialogFragment) activity.getFragmentManager().findFragmentByTag("login");
        System.out.println("host: login dialog showing = " + (login != null && login.getDialog().isShowing()));
    }
}
