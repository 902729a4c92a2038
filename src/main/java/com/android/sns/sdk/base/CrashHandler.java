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

    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    public void install(Context context)
    {
        // Replaces the process-wide default handler. Uncaught exceptions on any thread are printed
        // and then passed to the earlier handler, which ends or reports the process.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
