package com.android.sns.sdk.plugs.ad.proxy;

/**
 * Marks an adapter that shows reward videos.
 */
public interface ICustomRewardVideoProxy {
}
