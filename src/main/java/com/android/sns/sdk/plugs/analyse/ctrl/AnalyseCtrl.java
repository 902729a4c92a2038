/*
 * Holds the single analytics controller and hands out the channel's analytics proxy. The proxy
 * class is loaded by name at run time and obtained through its static getInstance. The Application
 * and Activity init hooks do nothing.
 */
package com.android.sns.sdk.plugs.analyse.ctrl;

import android.app.Activity;
import android.app.Application;

import com.android.sns.sdk.plugs.analyse.proxy.AnalyseProxy;
import com.android.sns.sdk.plugs.remote.IPluginAnalyseCtrl;
import com.android.sns.sdk.ref.ReflectHelper;

/**
 * 统计分析上报控制器
 */
public final class AnalyseCtrl implements IPluginAnalyseCtrl {

    /**
     * The channel's analytics proxy (getAnalyseProxy) needs no set-up.
     */
    @Override
    public void initPluginApplication(Application application) {
    }

    @Override
    public void initPluginActivity(Activity activity) {
    }


    private static class InstanceHolder {
        private static volatile AnalyseCtrl instance = new AnalyseCtrl();
    }


    public static AnalyseCtrl getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns null when the adapter class is not on the classpath, after printing the stack trace,
     * so callers must check for null.
     */
    public AnalyseProxy getAnalyseProxy() {
        try {
            Class analyseClass = Class.forName("com.android.sns.sdk.remote.plugs.analyse.proxy.adapter.CustomAnalyseProxy");
            return (AnalyseProxy) ReflectHelper.Static.invokeMethodWithReturn(analyseClass, "getInstance");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private AnalyseCtrl() {
        // The holder field is still null while the first instance is built, so only later
        // constructions throw.
        if (InstanceHolder.instance != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }
}
