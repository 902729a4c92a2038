/*
 * The placement contract. SnsProxyActivity, for one, adds a listener, sets its own frame as the
 * container, asks for an ad and, when requestNewAd gives true, shows it.
 */
package com.android.sns.sdk.plugs.remote;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.sns.sdk.msg.MessageDelivery;

/**
 * One ad placement: requested, shown and closed by the game's messages.
 */
public interface ISnsPlacement {

    /**
     * Remove the listener when its owner ends, as SnsProxyActivity does in onDestroy, so the
     * placement no longer holds it.
     */
    void addAdEventListener(IAdPluginEventListener listener);

    void removeAdEventListener(IAdPluginEventListener listener);

    String callbackInfo();

    String callbackJson();

    void cancelRepeatReqLooper();

    void closeAd(Activity activity);

    void invisibleLayout();

    void visibleLayout();

    boolean isReady();

    void mewSelf();

    void recycle(Activity activity);

    /**
     * A false result means no ad will show; SnsProxyActivity then finishes rather than calling
     * showAd.
     */
    boolean requestNewAd(Activity activity, boolean... flags);

    void setMessageDelivery(MessageDelivery messageDelivery);

    void setShowContainer(FrameLayout showContainer);

    void showAd(Activity activity);

    void stopRefreshLoopByGame();
}
