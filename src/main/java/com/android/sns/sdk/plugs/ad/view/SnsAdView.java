/*
 * The frame fills its parent and starts hidden. Adapters render into the native container, and the
 * placement shows or hides the whole view through these methods.
 */
package com.android.sns.sdk.plugs.ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ConfigEntry;

/**
 * A placement's view: a frame holding the native container that adapters render into. It is
 * added over the activity's content while the ad shows.
 */
public class SnsAdView extends SnsFrameLayout {

    private final FrameLayout nativeContainer;
    private OnViewTriggerListener triggerListener;
    private ConfigEntry config;
    private AdvertEntry advert;

    public SnsAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nativeContainer = new FrameLayout(context);
        addView(nativeContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until showAdView or visibleSelf, so an unfilled view covers nothing.
        setVisibility(View.GONE);
    }

    public void setViewTriggerListener(OnViewTriggerListener listener) {
        this.triggerListener = listener;
    }

    public void setGlobalConfig(ConfigEntry config, AdvertEntry advert) {
        this.config = config;
        this.advert = advert;
    }

    public FrameLayout getNativeContainer() {
        return nativeContainer;
    }

    /**
     * Sets visibility directly, so this must run on the UI thread, unlike visibleSelf.
     */
    public void showAdView() {
        setVisibility(View.VISIBLE);
    }

    public void visibleSelf(Activity activity) {
        changeVisibility(activity, View.VISIBLE);
    }

    public void invisibleSelf(Activity activity) {
        changeVisibility(activity, View.GONE);
    }

    /**
     * With an activity, the change is posted to its UI thread, so the call may come from any
     * thread, such as the message worker. With a null activity, the change is applied at once, and
     * the caller must already be on the UI thread.
     */
    private void changeVisibility(Activity activity, final int visibility) {
        if (activity == null) {
            setVisibility(visibility);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(visibility);
            }
        });
    }
}
