// Stand-in for the Xiaomi ad mediation SDK (not the real one): the request options the adapters set.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.widget.FrameLayout;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    /** How long a splash stays up before it is dismissed, in ms. */
    public int splashAdTimeOut;
    public int sloganColor;
    public int videoOrientation;

    private Activity rewardVideoActivity;
    private Activity splashActivity;
    private FrameLayout splashContainer;

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }

    public void setSplashActivity(Activity activity) {
        splashActivity = activity;
    }

    public void setSplashContainer(FrameLayout container) {
        splashContainer = container;
    }

    public FrameLayout getSplashContainer() {
        return splashContainer;
    }

    public static final class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
        public static final int ORIENTATION_HORIZONTAL = 2;
    }
}
