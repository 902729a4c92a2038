/*
 * Hands the application's start to the SnsApplicationCtrl singleton: the base context as soon as
 * it is attached, then the application once it is created.
 */
package com.android.sns.sdk.base;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application: hands its start to SnsApplicationCtrl.
 */
public class SnsApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the context is attached before the controller sees it.
        SnsApplicationCtrl.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SnsApplicationCtrl.getInstance().onApplicationCreate(this);
    }
}
