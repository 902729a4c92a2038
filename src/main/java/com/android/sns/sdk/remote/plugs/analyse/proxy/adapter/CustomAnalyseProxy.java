package com.android.sns.sdk.remote.plugs.analyse.proxy.adapter;

import com.android.sns.sdk.plugs.analyse.proxy.AnalyseProxy;

/**
 * The channel's analytics proxy, found by AnalyseCtrl through getInstance.
 */
public final class CustomAnalyseProxy implements AnalyseProxy {

    private static final CustomAnalyseProxy INSTANCE = new CustomAnalyseProxy();

    public static CustomAnalyseProxy getInstance() {
        return INSTANCE;
    }

    private CustomAnalyseProxy() {
    }
}
