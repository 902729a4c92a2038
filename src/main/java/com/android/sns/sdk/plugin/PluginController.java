package com.android.sns.sdk.plugin;

import android.app.Activity;
import android.app.Application;

/**
 * The SDK side of a plugin, found by name through PluginRegistry.
 */
public interface PluginController {

    void initPluginActivity(Activity activity);

    void initPluginApplication(Application application);
}
