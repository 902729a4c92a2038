package com.android.sns.sdk.plugs.ad;

import android.content.Context;

import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ConfigEntry;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;

/**
 * A splash placement (exposure styles 2 and 6).
 */
public class SplashPlacement extends AbstractAdPlacement {

    public SplashPlacement(Context context, AdvertEntry advertEntry, ConfigEntry configEntry) {
        super(context, advertEntry, configEntry);
    }

    /**
     * The splash is loaded on request, so the last channel's failure ends the request.
     */
    @Override
    public boolean isPreloadPriority() {
        return true;
    }
}
