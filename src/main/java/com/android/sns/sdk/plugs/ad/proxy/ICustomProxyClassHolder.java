/*
 * Supplies the init, reward-video and splash classes that AdProxyRegistry instantiates.
 */
package com.android.sns.sdk.plugs.ad.proxy;

public interface ICustomProxyClassHolder {

    public Class<?> getCustomInitProxyClass();

    public Class<?> getCustomRewardVideoProxyClass();

    public Class<?> getCustomSplashProxyClass();
}
