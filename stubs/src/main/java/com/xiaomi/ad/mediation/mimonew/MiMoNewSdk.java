// Stand-in for the Xiaomi ad mediation SDK (not the real one). Init always succeeds. All callbacks
// of this stand-in arrive on the main looper. Test hooks: failNextLoad / failNextShow queue an error
// that the next ad load / show (reward video or splash) reports instead of succeeding.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

import java.util.ArrayDeque;

public class MiMoNewSdk {
    private static final ArrayDeque<MMAdError> loadFailures = new ArrayDeque<>();
    private static final ArrayDeque<MMAdError> showFailures = new ArrayDeque<>();

    public static void init(Context context, String id, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        }, 0);
    }

    public static synchronized void failNextLoad(MMAdError error) {
        loadFailures.add(error);
    }

    public static synchronized void failNextShow(MMAdError error) {
        showFailures.add(error);
    }

    /** The queued load error for this load, or null when it succeeds. */
    public static synchronized MMAdError takeLoadFailure() {
        return loadFailures.poll();
    }

    public static synchronized MMAdError takeShowFailure() {
        return showFailures.poll();
    }

    public static void post(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
