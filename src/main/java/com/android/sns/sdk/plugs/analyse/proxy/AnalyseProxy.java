package com.android.sns.sdk.plugs.analyse.proxy;

/**
 * The channel's analytics proxy, found by AnalyseCtrl.getAnalyseProxy.
 */
public interface AnalyseProxy {
}
