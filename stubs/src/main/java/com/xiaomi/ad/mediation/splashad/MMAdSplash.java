// Stand-in for the Xiaomi ad mediation SDK (not the real one): a splash for a tag id. Loaded, it
// puts a plain placeholder view into the splash container, reports shown, and is dismissed after
// the config's splashAdTimeOut; or it reports the error queued by MiMoNewSdk.failNextLoad.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdSplash {
    private final Activity activity;

    public MMAdSplash(Activity activity, String tagId) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        final MMAdError error = MiMoNewSdk.takeLoadFailure();
        MiMoNewSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                FrameLayout container = config.getSplashContainer();
                if (container != null) {
                    View placeholder = new View(activity);
                    placeholder.setBackgroundColor(Color.DKGRAY);
                    container.addView(placeholder, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                listener.onAdShow();
                MiMoNewSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, Math.max(0, config.splashAdTimeOut));
            }
        }, 0);
    }

    public interface SplashAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdDismissed();

        void onError(MMAdError error);
    }
}
