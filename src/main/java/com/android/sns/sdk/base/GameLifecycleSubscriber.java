package com.android.sns.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hears the lifecycle callbacks of the activities it is subscribed to through
 * SnsApplicationCtrl.subscribeGameLifecycle. Subclasses override the callbacks they need.
 */
public abstract class GameLifecycleSubscriber {

    protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    protected void onActivityStarted(Activity activity) {
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected void onActivityPaused(Activity activity) {
    }

    protected void onActivityStopped(Activity activity) {
    }

    protected void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    protected void onActivityDestroyed(Activity activity) {
    }
}
