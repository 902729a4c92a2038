package com.android.sns.sdk.plugin.core;

import com.android.sns.sdk.entry.SDKResponseEntry;

/**
 * A plugin that takes the ad config of each gateway response.
 */
public interface CommPlugin {

    void initAdvertCtrl(SDKResponseEntry entry);
}
