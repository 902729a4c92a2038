/*
 * A process-wide singleton that runs each delivery's receiveMsg on one background thread, so
 * deliveries reach receivers one at a time and in the order add was called.
 */
package com.android.sns.sdk.msg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands deliveries to their receivers on one worker thread, in the order they were added.
 */
public final class MsgDeliverQueue {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MsgDeliverQueue");
            // A daemon thread does not keep the JVM alive while it waits for work.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The holder class creates the queue on first use of getInstance, and class loading makes that
     * thread-safe.
     */
    private static class QueueHolder {
        private static final MsgDeliverQueue QUEUE = new MsgDeliverQueue();
    }

    public static MsgDeliverQueue getInstance() {
        return QueueHolder.QUEUE;
    }

    private MsgDeliverQueue() {
    }

    public void add(final MessageDelivery delivery) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; a receiver that blocks here holds up every later
                // delivery.
                delivery.receiver.receiveMsg(delivery);
            }
        });
    }
}
