/*
 * Abstract base for one ad channel's adapter. Subclasses supply loading, showing, closing,
 * readiness and destruction. The base resolves a usable activity before load and show, toggles the
 * optional container on the UI thread around showAd and closeAd, and relays SDK events to one
 * listener. Callers set the listener, the show strategy and, when needContainer is true, the
 * container before showing. Every callback helper does nothing without a listener; video-only
 * events also require it to implement ICustomVideoEvent.
 */
package com.android.sns.sdk.plugs.ad.proxy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.entry.ConfigEntry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.listener.ICustomBaseEvent;
import com.android.sns.sdk.plugs.ad.listener.ICustomVideoEvent;

public abstract class CustomAdAdapter {
    private final String TAG = "ICustomAdapter";
    protected final ChannelEntry channel;
    protected AdvertEntry advert;
    protected ConfigEntry config;
    /**
     * Set together with the container in setContainerIfNeed; it stays 0 when no container is
     * supplied.
     */
    protected int inflateStyle;
    protected Activity mActivity;
    protected FrameLayout container;
    protected ICustomBaseEvent eventListener;
    /**
     * With a limit of 1, retryPreload can trigger at most one extra load for the adapter's
     * lifetime, since retryTimes is never reset.
     */
    private final int retryLimit = 1;
    private int retryTimes = 0;
    /**
     * Stays -1 until setValuableIndex assigns a position.
     */
    private int valuableIndex = -1;

    public CustomAdAdapter(Activity activity, ChannelEntry channel){
        this.mActivity = activity;
        this.channel = channel;
    }

    // ============================= ICustomAdapterCallback ===========================================

    protected void callbackAdClick(){
        if (eventListener != null){
            eventListener.onAdClicked();
        }
    }

    protected void callbackAdClose(){
        if (eventListener != null){
            eventListener.onAdClosed();
        }
    }

    /**
     * The boolean tells the caller whether an exposure was actually reported, that is, whether a
     * listener was attached.
     */
    protected boolean callbackAdShown(){
        if (eventListener != null){
            eventListener.onAdExposure();
            return true;
        }
        return false;
    }

    protected void callbackLandingPageClose(){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onLandingPageClose();
        }
    }

    protected void callbackLandingPageOpen(){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onLandingPageOpen();
        }
    }

    protected void callbackRequestDone(String price,String currency){
        if (eventListener != null){
            eventListener.onAdRequestDone(price,currency);
        }
    }

    protected void callbackRequestFailed(ErrorCode code, String message){
        if (eventListener != null){
            eventListener.onAdRequestFailed(code,message);
        }
    }

    protected void callbackReward(){
        if (eventListener != null  && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onReward();
        }
    }

    protected void callbackVideoPlayCancel(long duration){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onVideoPlayCancel(duration);
        }
    }

    protected void callbackVideoPlayComplete(){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onVideoPlayComplete();
        }
    }

    protected void callbackVideoPlayFailed(String errMsg){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onVideoPlayFailed(errMsg);
        }
    }

    protected void callbackVideoPlayStart(){
        if (eventListener != null && eventListener instanceof ICustomVideoEvent){
            ((ICustomVideoEvent)eventListener).onVideoPlayStart();
        }
    }

    // ============================= ICustomAdapter ===========================================
    public void closeCustomAd(final Activity context){
        // Hiding the container and closeAd run later on the UI thread, while onAdClosed below
        // fires at once on the calling thread, so listeners may hear of the close before closeAd
        // runs.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (container != null){
                    container.setVisibility(View.GONE);
                }
                closeAd(context);
            }
        });
        if (eventListener != null){
            eventListener.onAdClosed();
        }
    }

    protected abstract void closeAd(Activity context);

    public ChannelEntry getChannel(){
        return channel;
    }

    public int getValuableIndex(){
        return valuableIndex;
    }

    public abstract boolean isReady();

    public boolean isUsePreloadByECPM(){
        // Bidding adapters are recognised only by implementing ICustomBiddingProxy; other adapters
        // report false.
        return this instanceof ICustomBiddingProxy;
    }

    /**
     * 存在景框需求返回true，否则为false。如果返回true，准备好景框后在 #setContainerIfNeed 中赋值进来。
     */
    public abstract boolean needContainer();

    public void loadCustomAd(Activity activity){
        // loadAd may still get null if no activity is left.
        mActivity = usableActivity(activity);
        loadAd(mActivity);
    }

    /**
     * A null or destroyed activity is replaced by the active activity, then by the game activity;
     * null if both are absent.
     */
    private Activity usableActivity(Activity activity){
        // A destroyed activity is treated like a missing one, so an adapter never loads or shows
        // on an activity already torn down.
        if (activity == null || activity.isDestroyed()){
            activity = SnsApplicationCtrl.getInstance().getActiveActivity();
            if (activity == null){
                activity = SnsApplicationCtrl.getInstance().getGameActivity();
            }
        }
        return activity;
    }

    protected abstract void loadAd(Activity activity);

    public abstract void onShown();

    public abstract void destroy(Activity activity);

    protected void removeFromParent(View view){
        // The parent is assumed to be a ViewGroup; a view with no parent is left alone.
        if (view != null && view.getParent() != null){
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    public void retryPreload(Activity activity) {
        // Example: the first call sees 0 < 1, loads, then sets retryTimes to 1; every later call
        // is ignored. The count rises only after loadCustomAd returns.
        if(retryTimes<retryLimit){
            loadCustomAd(activity);
            retryTimes++;
        }
    }

    /**
     * Both values are overwritten on each call; a null container makes show and close skip
     * visibility changes.
     */
    public void setContainerIfNeed(FrameLayout container, int inflateStyle){
        this.container = container;
        this.inflateStyle = inflateStyle;
    }

    public void setCustomEventListener(ICustomBaseEvent listener) {
        eventListener = listener;
    }

    public void setShowStrategy(AdvertEntry advert, ConfigEntry sceneGearConfig){
        this.advert = advert;
        this.config = sceneGearConfig;
    }

    public void setValuableIndex(int index){
        this.valuableIndex = index;
    }

    public void showCustomAd(Activity activity, final int exposureStyle){
        // With no activity left, nothing is shown.
        mActivity = usableActivity(activity);
        if (mActivity == null){
            return;
        }
        // The runnable reads the mActivity field when it runs, so a later load or show that
        // replaces mActivity first changes the activity showAd receives.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (container != null){
                    container.setVisibility(View.VISIBLE);
                }
                showAd(mActivity,exposureStyle);
            }
        });
    }

    protected abstract void showAd(Activity activity,int format);

    public void updateChannelTPC(float tpc){
        // Writes into the shared ChannelEntry, so anything else holding this channel object sees
        // the new value.
        channel.setTpPerC(tpc);
    }
}
