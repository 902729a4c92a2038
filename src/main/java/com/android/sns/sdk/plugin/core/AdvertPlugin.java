package com.android.sns.sdk.plugin.core;

/**
 * The ad plugin's init result: the channel's ad SDK reports it through onInitResult, and the
 * callback hears it, also when it is set after the result came in.
 */
public abstract class AdvertPlugin {

    private Callback callback;
    private Boolean initResult;

    public void setCallback(Callback callback) {
        Boolean result;
        synchronized (this) {
            this.callback = callback;
            result = initResult;
        }
        if (callback != null && result != null) {
            callback.onResult(result);
        }
    }

    public void onInitResult(boolean success) {
        Callback current;
        synchronized (this) {
            initResult = success;
            current = callback;
        }
        if (current != null) {
            current.onResult(success);
        }
    }

    public interface Callback {
        void onResult(boolean success);
    }
}
