package com.android.sns.sdk.entry;

/**
 * A config entry that answers a game message by its id.
 */
public interface IBaseMessageEntry {
    String getID();

    String callbackInfo();
}
