/*
 * The analytics plugin's controller, taking the same two setup calls PluginController defines.
 */
package com.android.sns.sdk.plugs.remote;

import android.app.Activity;
import android.app.Application;

/**
 * Plugin-side analytics controller.
 */
public interface IPluginAnalyseCtrl {

    void initPluginActivity(Activity activity);

    void initPluginApplication(Application application);
}
