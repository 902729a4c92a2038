package com.android.sns.sdk.plugs.ad.proxy;

/**
 * An adapter whose loaded ad carries a price.
 */
public interface ICustomBiddingProxy {

    int getECPM();
}
