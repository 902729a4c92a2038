/*
 * Adapts the Xiaomi mediation rewarded-video ad to the SDK's CustomAdAdapter callbacks. loadAd
 * checks the shared init flag and the channel position id, then starts a load whose listener
 * stores the ad and sets videoReady. showAd attaches a listener for play events and shows the
 * stored ad. One inner listener class serves both load and interaction events and turns SDK errors
 * into ErrorCode values. Closing the ad destroys it, so isReady stays false until the next load.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import android.app.Activity;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.listener.ICustomBaseEvent;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomRewardVideoProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.util.ScreenUtil;
import com.android.sns.sdk.util.StringUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * 小米激励视频适配器
 */
public class MiRewardVideoAdapter extends CustomAdAdapter implements ICustomRewardVideoProxy {

    private final String TAG = MiRewardVideoAdapter.class.getSimpleName();
    private final int FETCH_TIME_OUT = 3 * 1000;
    /**
     * True only after a non-null ad arrives in onRewardVideoAdLoaded; each loadAd clears it first.
     */
    private boolean videoReady = false;

    public MiRewardVideoAdapter(Activity activity, ChannelEntry entry) {
        super(activity, entry);
    }


    @Override
    public void setCustomEventListener(ICustomBaseEvent customListener) {
        super.setCustomEventListener(customListener);
    }

    @Override
    public void loadAd(final Activity activity) {
        // Cleared before any early return, so a failed request never leaves isReady true from an
        // older ad.
        videoReady = false;
        boolean initSuc = MiGlobalInfo.getInstance().isAdvertInit();
        if (!initSuc) {
            callbackRequestFailed(ErrorCode.CUSTOM_INIT_ERROR, StringUtil.formatErrorCode(ErrorCode.CUSTOM_INIT_ERROR.getCode(),
                                                                                                       ErrorCode.CUSTOM_INIT_ERROR.getMsg()));
            return;
        }

        // A null channel or an empty position id fails fast, before any loader is built.
        if (channel == null || !StringUtil.isNotEmptyString(channel.getChannelPosID())) {
            callbackRequestFailed(ErrorCode.SDK_CHANNEL_ID_EMPTY, StringUtil.formatErrorCode(ErrorCode.SDK_CHANNEL_ID_EMPTY.getCode(),
                                                                                                       ErrorCode.SDK_CHANNEL_ID_EMPTY.getMsg()));
            return;
        }

        // The previous loader is dropped and the loaded ad destroyed, so an ad from an earlier
        // request cannot be shown for this one.
        if (reward != null) {
            reward = null;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
        }
        reward = new MMAdRewardVideo(activity, channel.getChannelPosID());
        reward.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Image size is fixed at 1080 by 1920 whatever the orientation; only videoOrientation
        // below follows the screen.
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.rewardCount = 1;
        // Uses the adapter's stored mActivity, not the activity argument, as the activity that
        // plays the video.
        adConfig.setRewardVideoActivity(mActivity);
        if (ScreenUtil.isPortrait(activity)) {
            adConfig.videoOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        }else {
            adConfig.videoOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        }
        reward.load(adConfig, new MiRewardVideoListener());
    }

    @Override
    public void showAd(Activity activity, int timeOut) {
        // Does nothing when no ad is loaded, so callers should check isReady first.
        if (mRewardVideoAd != null) {
            // The interaction listener is attached only at show time, so shown, click, reward,
            // skip and close events start from this call.
            mRewardVideoAd.setInteractionListener(new MiRewardVideoListener());
            mRewardVideoAd.showAd(activity);
        }
    }

    @Override
    public void closeAd(Activity activity) {

    }

    @Override
    public boolean isReady() {
        // Both conditions are needed because onAdClosed nulls the ad but leaves videoReady true.
        // After a close this returns false until a new load succeeds.
        if (mRewardVideoAd != null && videoReady) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy(Activity activity) {
        if (mRewardVideoAd != null){
            mRewardVideoAd.destroy();
        }
    }

    @Override
    public boolean needContainer() {
        return false;
    }

    @Override
    public void onShown() {

    }

    private MMAdRewardVideo reward;
    private MMRewardVideoAd mRewardVideoAd;

    /**
     * 广告请求回调
     */
    private class MiRewardVideoListener implements MMRewardVideoAd.RewardVideoAdInteractionListener, MMAdRewardVideo.RewardVideoAdListener {
        /**
         * 广告获取成功
         * @param ad
         */
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
            // A null ad is reported as no fill rather than success.
            if (ad != null) {
                videoReady = true;
                mRewardVideoAd = ad;
                // The fields are set before the callback, so a listener reacting to request done
                // already sees isReady true.
                callbackRequestDone(null, null);
            } else {
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL, StringUtil.formatErrorCode(ErrorCode.CUSTOM_NO_FILL.getCode(),
                                                                                                           ErrorCode.CUSTOM_NO_FILL.getMsg()));
            }
        }

        /**
         * 获取广告失败
         * @param error
         */
        @Override
        public void onRewardVideoAdLoadError(MMAdError error) {
            // -100 is reported as no fill and every other code as an internal error. The message
            // joins errorMessage, " inner " and externalErrorCode.
            if (error.errorCode == -100) {
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL, StringUtil.formatErrorCode(error.errorCode, error.errorMessage + " inner " + error.externalErrorCode));
            }else {
                callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(error.errorCode, error.errorMessage + " inner " + error.externalErrorCode));
            }
        }

        /**
         * 广告显示回调
         * @param ad
         */
        @Override
        public void onAdShown(MMRewardVideoAd ad) {
            callbackAdShown();
        }

        /**
         * 广告被点击回调
         * @param ad
         */
        @Override
        public void onAdClicked(MMRewardVideoAd ad) {
            callbackAdClick();
        }

        /**
         * 广告展示异常
         * @param ad
         * @param error
         */
        @Override
        public void onAdError(MMRewardVideoAd ad, MMAdError error) {
            // Show-time errors go through the same request-failed callback as load errors. For
            // -300, an externalErrorCode containing "40019" maps to CUSTOM_ID_NOT_MATCH. Other
            // -300 codes, and every code except -100, map to internal error.
            if (error.errorCode == -100) {
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
            }else if (error.errorCode == -300) {
                if (error.externalErrorCode.contains("40019")) {
                    callbackRequestFailed(ErrorCode.CUSTOM_ID_NOT_MATCH, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
                }else {
                    callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
                }
            }else {
                callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
            }
        }

        /**
         * 视频是否播放完毕
         * @param ad
         */
        @Override
        public void onAdVideoComplete(MMRewardVideoAd ad) {
            callbackVideoPlayComplete();
        }

        @Override
        public void onAdClosed(MMRewardVideoAd ad) {
            callbackAdClose();
            // Close is reported first. The ad is then destroyed and dropped, so a second showAd
            // call does nothing until the next load.
            if (mRewardVideoAd != null) {
                mRewardVideoAd.destroy();
                mRewardVideoAd = null;
            }
        }

        @Override
        public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
            callbackReward();
        }

        @Override
        public void onAdVideoSkipped(MMRewardVideoAd ad) {
            // A skip is reported as a play cancel with 0L as the argument.
            callbackVideoPlayCancel(0L);
        }
    }

    /**
     * Joins errorMessage and externalErrorCode with a space, turns each " | " into one space and
     * trims. For example, "load failed" with "a | b" gives "load failed a b". A null error gives
     * the empty string.
     */
    private String combineErrorMessage(MMAdError error) {
        String result = "";
        if (error != null) {
            result = String.format("%s %s", error.errorMessage, error.externalErrorCode);
            if (result.contains("|")) {
                result = result.replace(" | ", " ");
            }
            result = result.trim();
        }

        return result;
    }
}
