/*
 * Callbacks a video adapter makes to its placement, beside those in ICustomBaseEvent.
 */
package com.android.sns.sdk.plugs.ad.listener;

/**
 * Events only video adapters report.
 */
public interface ICustomVideoEvent {

    void onLandingPageClose();

    void onLandingPageOpen();

    void onReward();

    /**
     * Gets the time played, in milliseconds, before the cancel.
     */
    void onVideoPlayCancel(long elapsedTimeMillis);

    void onVideoPlayComplete();

    void onVideoPlayFailed(String reason);

    void onVideoPlayStart();
}
