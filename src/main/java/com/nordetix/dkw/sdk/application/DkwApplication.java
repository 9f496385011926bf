/*
 * Application subclass that passes itself to DkwGameSdk.onApplicationCreate and then keeps itself
 * in a static field read by getInstance.
 */
package com.nordetix.dkw.sdk.application;

import android.app.Application;

import com.nordetix.dkw.sdk.DkwGameSdk;

public class DkwApplication extends Application {

    private static DkwApplication mApplication;

    public static DkwApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DkwGameSdk.onApplicationCreate(this);
        // Assigned after the SDK call, so getInstance still returns null while onApplicationCreate
        // runs.
        mApplication = this;
    }

}
