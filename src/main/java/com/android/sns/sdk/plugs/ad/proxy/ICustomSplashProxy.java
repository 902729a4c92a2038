package com.android.sns.sdk.plugs.ad.proxy;

/**
 * Marks an adapter that shows splash ads.
 */
public interface ICustomSplashProxy {
}
