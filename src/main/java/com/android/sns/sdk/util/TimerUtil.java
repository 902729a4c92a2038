package com.android.sns.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.android.sns.sdk.task.SDKTaskManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day checks and timers. Timer callbacks run on the main thread.
 */
public class TimerUtil {

    /**
     * Set at application start: true on the first launch of a day.
     */
    public static boolean isNewDay = false;

    public interface CountDownFinish {
        void onFinish();
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * True when the last active date saved by SharedPreferenceUtil.saveLastActiveDate is today.
     */
    public static boolean isSameDay(Context context) {
        String last = context.getSharedPreferences(SharedPreferenceUtil.LAST_ACTIVE_FILE, Context.MODE_PRIVATE)
                .getString(SharedPreferenceUtil.LAST_ACTIVE_KEY, "");
        return today().equals(last);
    }

    public static void postInvokeDelay(final CountDownFinish finish, int delayMs) {
        SDKTaskManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish.onFinish();
            }
        }, Math.max(0, delayMs));
    }

    /**
     * A countdown of ms milliseconds that can be paused and resumed; it runs once started.
     */
    public static PauseAbleCountDown getPauseAbleCountDown(int ms, CountDownFinish finish) {
        return new PauseAbleCountDown(ms, finish);
    }

    /**
     * A plain countdown of ms milliseconds, started by the caller; it ticks on the thread that
     * creates it, which needs a looper.
     */
    public static CountDownTimer getCountDownTimer(int ms, final CountDownFinish finish) {
        return new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finish.onFinish();
            }
        };
    }
}
