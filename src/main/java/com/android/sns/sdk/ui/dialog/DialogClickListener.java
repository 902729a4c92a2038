package com.android.sns.sdk.ui.dialog;

/**
 * Clicks of an SnsDialog. Each callback does nothing unless overridden.
 */
public class DialogClickListener {

    /**
     * A document link was clicked; key is "privacy" or "proto".
     */
    public void onClickDetail(String key) {
    }

    public void onNegative() {
    }

    public void onPositive() {
    }
}
