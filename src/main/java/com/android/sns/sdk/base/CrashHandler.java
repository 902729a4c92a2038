package com.android.sns.sdk.base;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private CrashHandler(){
        if(CrashHandler.InstanceHolder.INSTANCE != null)
        {
            throw new RuntimeException("class not allow new instance");
        }
    }

    private static class InstanceHolder{
        private static volatile CrashHandler INSTANCE = new CrashHandler();
    }

    public static final CrashHandler getInstance(){
        return CrashHandler.InstanceHolder.INSTANCE;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.getCause();
        e.printStackTrace();
    }

    public void install(Context context)
    {
        context.getApplicationContext();
        // Replaces the process-wide default handler. Uncaught exceptions on any thread are only
        // printed and never passed to an earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
