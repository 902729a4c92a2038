package com.android.sns.sdk.plugs.ad;

import android.content.Context;

import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ConfigEntry;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;

/**
 * A reward video placement (exposure style 4).
 */
public class RewardVideoPlacement extends AbstractAdPlacement {

    public RewardVideoPlacement(Context context, AdvertEntry advertEntry, ConfigEntry configEntry) {
        super(context, advertEntry, configEntry);
    }

    /**
     * The video is loaded on request, so the last channel's failure ends the request.
     */
    @Override
    public boolean isPreloadPriority() {
        return true;
    }
}
