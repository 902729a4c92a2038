package com.android.sns.sdk.plugs.ad.listener;

import com.android.sns.sdk.plugs.ad.ErrorCode;

/**
 * Events every ad adapter reports to its placement.
 */
public interface ICustomBaseEvent {

    void onAdClicked();

    void onAdClosed();

    void onAdExposure();

    void onAdRequestDone(String channel, String ecpmInfo);

    void onAdRequestFailed(ErrorCode errorCode, String message);
}
