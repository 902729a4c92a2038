/*
 * Holds one process-wide flag for the ad SDK's initialisation and hands every value set on it to
 * the registered advert plugin.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.mi;

import com.android.sns.sdk.plugin.PluginController;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.plugin.core.AdvertPlugin;

/**
 * Whether the Xiaomi ad SDK is initialised. Each init result is also the ad plugin's init result.
 */
public final class MiGlobalInfo {

    private static final MiGlobalInfo INSTANCE = new MiGlobalInfo();

    /**
     * volatile so that a result set on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile boolean advertInit = false;

    public static MiGlobalInfo getInstance() {
        return INSTANCE;
    }

    private MiGlobalInfo() {
    }

    public boolean isAdvertInit() {
        return advertInit;
    }

    public void setAdvertInit(boolean advertInit) {
        this.advertInit = advertInit;
        PluginController plugin = PluginRegistry.getPlugin(PluginRegistry.ADVERT);
        // The instanceof check covers both a missing plugin (null) and one of another type; in
        // either case only the flag is stored.
        if (plugin instanceof AdvertPlugin) {
            ((AdvertPlugin) plugin).onInitResult(advertInit);
        }
    }
}
