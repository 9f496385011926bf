package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.nordetix.dkw.sdk.application.DkwApplication;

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
    }
}
