package com.android.sns.sdk.plugs.remote;

import com.android.sns.sdk.plugs.ad.ErrorCode;

/**
 * What a placement tells the listeners added to it.
 */
public interface IAdPluginEventListener {

    void onExposure(String id, int type);

    void onClosed(String id, int type);

    void onReward(String id);

    void onClicked(String id);

    void onLoaded(String id);

    void onLoadFailed(String id, ErrorCode code);
}
