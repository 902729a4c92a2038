package com.android.sns.sdk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work (gateway requests among it) on a small pool of worker threads, and delayed work on
 * the main looper.
 */
public class SDKTaskManager {
    private final ExecutorService workers;
    private final Handler mainHandler;

    private static class InstanceHolder {
        private static final SDKTaskManager INSTANCE = new SDKTaskManager();
    }

    public static SDKTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SDKTaskManager() {
        final AtomicInteger count = new AtomicInteger();
        workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "sns-work-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * HttpRequestTask is a Runnable, so requests come here too.
     */
    public void executeWorkTask(Runnable task) {
        workers.execute(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
