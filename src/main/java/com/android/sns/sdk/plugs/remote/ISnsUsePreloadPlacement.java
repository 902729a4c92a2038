package com.android.sns.sdk.plugs.remote;

import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;

/**
 * A placement that may load ahead of showing and keep shown adapters.
 */
public interface ISnsUsePreloadPlacement {

    boolean usePreLoad();

    /**
     * True when a failed load of the last channel ends the request (the chain then reports the
     * failure).
     */
    boolean isPreloadPriority();

    void forceNotUsePreload();

    void cacheOnlyShown(CustomAdAdapter adapter);

    boolean cacheOnlyShownForOtherPositionClick();

    void setIgnoreValuableCache(boolean ignoreValuableCache);

    void consumeOnlyShownCache();

    void removeOnlyShown(CustomAdAdapter adapter);
}
