/*
 * Starts the app from its manifest under Robolectric and checks what launch alone sets up. The
 * application is its own singleton, and the SDK instance exists with that application as its
 * context. The default uncaught-exception handler is an ExceptionHander, and the environment toast
 * has already been shown.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nordetix.dkw.sdk.application.DkwApplication;
import com.nordetix.dkw.sdk.manage.ExceptionHander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestCreatesTheSdk() {
        DkwApplication application = (DkwApplication) RuntimeEnvironment.getApplication();
        assertSame(application, DkwApplication.getInstance());
        assertNotNull(DkwGameSdk.getInstance());
        assertSame(application, DkwGameSdk.applicationContext);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHander);
        assertTrue(ShadowToast.showedToast("当前环境是测试环境，正式上线是需要更换问正式环境"));
    }
}
