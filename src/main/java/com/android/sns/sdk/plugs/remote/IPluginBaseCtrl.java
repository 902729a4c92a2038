package com.android.sns.sdk.plugs.remote;

import android.app.Activity;
import android.app.Application;

/**
 * Plugin-side controller set up with the application and with an activity.
 */
public interface IPluginBaseCtrl {

    void initPluginActivity(Activity activity);

    void initPluginApplication(Application application);

    String getPluginInfo();
}
