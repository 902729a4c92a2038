/*
 * Singleton that maps each ad role (SDK init, rewarded video, splash) to this channel's
 * implementation class. It returns Class objects, not instances.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import com.android.sns.sdk.plugs.ad.proxy.ICustomProxyClassHolder;

/**
 * The channel's ad classes (Xiaomi), found by AdProxyRegistry through getInstance.
 */
public final class CustomProxyClassHolder implements ICustomProxyClassHolder {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final CustomProxyClassHolder INSTANCE = new CustomProxyClassHolder();

    public static CustomProxyClassHolder getInstance() {
        return INSTANCE;
    }

    private CustomProxyClassHolder() {
    }

    @Override
    public Class<?> getCustomInitProxyClass() {
        return MiInitProxy.class;
    }

    @Override
    public Class<?> getCustomRewardVideoProxyClass() {
        return MiRewardVideoAdapter.class;
    }

    @Override
    public Class<?> getCustomSplashProxyClass() {
        return MiSplashAdapter.class;
    }
}
