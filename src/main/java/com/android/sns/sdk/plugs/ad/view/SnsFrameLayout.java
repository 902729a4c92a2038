package com.android.sns.sdk.plugs.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame the SDK's ad views are built on.
 */
public class SnsFrameLayout extends FrameLayout {

    public SnsFrameLayout(Context context) {
        super(context);
    }

    /**
     * Told about the view's triggers; no trigger is defined yet.
     */
    public interface OnViewTriggerListener {
    }
}
