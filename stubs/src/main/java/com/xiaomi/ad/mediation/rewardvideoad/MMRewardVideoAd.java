// Stand-in for the Xiaomi ad mediation SDK (not the real one): a loaded reward video. Shown, it
// reports shown, video complete, reward and closed, or the error queued by MiMoNewSdk.failNextShow.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener listener;
    private boolean destroyed;

    MMRewardVideoAd() {
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final RewardVideoAdInteractionListener l = listener;
        if (l == null || destroyed) {
            return;
        }
        final MMAdError error = MiMoNewSdk.takeShowFailure();
        MiMoNewSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    l.onAdError(MMRewardVideoAd.this, error);
                    return;
                }
                l.onAdShown(MMRewardVideoAd.this);
                l.onAdVideoComplete(MMRewardVideoAd.this);
                l.onAdReward(MMRewardVideoAd.this, new MMAdReward());
                l.onAdClosed(MMRewardVideoAd.this);
            }
        }, 0);
    }

    public void destroy() {
        destroyed = true;
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
