/*
 * Posts one Runnable to a main-looper Handler and tracks its deadline by uptime, so pausing
 * removes the post and keeps the time still left. running and paused are never both true, and fire
 * clears both before it calls the finish callback.
 */
package com.android.sns.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot countdown on the main thread. start() runs it from its full length (again if it was
 * running); pause() keeps the time left, and resume() runs on with it.
 */
public class PauseAbleCountDown {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long totalMs;
    private final TimerUtil.CountDownFinish finish;

    private long endAt;
    private long remainingMs;
    private boolean running;
    private boolean paused;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            running = false;
            paused = false;
            finish.onFinish();
        }
    };

    public PauseAbleCountDown(long totalMs, TimerUtil.CountDownFinish finish) {
        this.totalMs = totalMs;
        this.finish = finish;
    }

    public synchronized void start() {
        paused = false;
        schedule(totalMs);
    }

    public synchronized void pause() {
        if (running) {
            handler.removeCallbacks(fire);
            // Uptime is the clock the Handler itself uses. For example, a 5000 ms run paused after
            // 2000 ms keeps 3000, and a pause that comes after the deadline clamps to 0.
            remainingMs = Math.max(0, endAt - SystemClock.uptimeMillis());
            running = false;
            paused = true;
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            // Runs on with the saved time, e.g. 3000 ms rather than totalMs; without an earlier
            // pause this does nothing.
            schedule(remainingMs);
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacks(fire);
        running = false;
        paused = false;
    }

    private void schedule(long ms) {
        // Any pending post is removed first so a repeated start never leaves two finishes queued.
        handler.removeCallbacks(fire);
        endAt = SystemClock.uptimeMillis() + ms;
        running = true;
        handler.postDelayed(fire, ms);
    }
}
