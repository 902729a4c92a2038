/*
 * Adapts the Xiaomi mediation splash ad to the SDK's CustomAdAdapter callbacks. loadAd checks the
 * shared init flag, inflates the "normal_splash" layout as the container the SDK draws into, and
 * starts a load. showAd then places that container over the activity's content view. Success is
 * reported only when the ad is shown. isReady always answers true, since no loaded ad is stored to
 * check.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomSplashProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.ScreenUtil;
import com.android.sns.sdk.util.StringUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

/**
 * 小米开屏适配器
 */
public class MiSplashAdapter extends CustomAdAdapter implements ICustomSplashProxy {
    private final String TAG = MiSplashAdapter.class.getSimpleName();
    /**
     * Set by loadAd once the init check passes; showAd and the SDK config both use this same view.
     */
    private FrameLayout splashContainer;
    private static final String MI_SPLASH_LAYOUT = "normal_splash";
    private final MiSplashListener miSplashListener = new MiSplashListener();


    public MiSplashAdapter(Activity activity, ChannelEntry entry) {
        super(activity, entry);
    }

    @Override
    public void loadAd(final Activity activity) {
        boolean initSuc = MiGlobalInfo.getInstance().isAdvertInit();
        if (!initSuc) {
            callbackRequestFailed(ErrorCode.CUSTOM_INIT_ERROR, StringUtil.formatErrorCode(ErrorCode.CUSTOM_INIT_ERROR.getCode(),
                                                                                                       ErrorCode.CUSTOM_INIT_ERROR.getMsg()));
            return;
        }

        // The container is inflated before the channel check, so it exists even when the request
        // then fails for an empty position id.
        splashContainer = (FrameLayout) LayoutInflater.from(activity).inflate(ResIdentify.getLayoutIdentify(activity.getApplicationContext(),MI_SPLASH_LAYOUT),null);

        if (channel == null || !StringUtil.isNotEmptyString(channel.getChannelPosID())) {
            callbackRequestFailed(ErrorCode.SDK_CHANNEL_ID_EMPTY, StringUtil.formatErrorCode(ErrorCode.SDK_CHANNEL_ID_EMPTY.getCode(),
                                                                                                       ErrorCode.SDK_CHANNEL_ID_EMPTY.getMsg()));
            return;
        }

        // The loader is a local and is not kept; after load, the adapter hears from it only
        // through miSplashListener.
        MMAdSplash mmAdSplash = new MMAdSplash(activity, channel.getChannelPosID());
        mmAdSplash.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Width and height swap with orientation: portrait asks for 1080 wide by 1920 high and
        // landscape for 1920 by 1080, for both image and view.
        if (ScreenUtil.isPortrait(activity)) {
            adConfig.imageHeight = 1920;
            adConfig.imageWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.viewWidth = 1080;
        }else {
            adConfig.imageHeight = 1080;
            adConfig.imageWidth = 1920;
            adConfig.viewHeight = 1080;
            adConfig.viewWidth = 1920;
        }
        adConfig.splashAdTimeOut = 1000;
        adConfig.setSplashActivity(activity);
        // The SDK renders into splashContainer, which showAd later attaches to the window.
        adConfig.setSplashContainer(splashContainer);
        adConfig.sloganColor = Color.WHITE;
        mmAdSplash.load(adConfig,miSplashListener);

    }

    @Override
    public void showAd(Activity activity, int timeOut) {
        if (splashContainer != null) {
            // The container is detached from any earlier parent first, because a view can have
            // only one parent and addView would otherwise throw.
            removeFromParent(splashContainer);
        }
        // Expects loadAd to have set splashContainer. It is added to the activity's
        // android.R.id.content FrameLayout as the last child, on top of existing content.
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container.addView(splashContainer);
    }

    @Override
    public void closeAd(Activity activity) {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy(Activity activity) {

    }

    @Override
    public boolean needContainer() {
        return true;
    }

    @Override
    public void onShown() {

    }


    private class MiSplashListener implements MMAdSplash.SplashAdInteractionListener{
        @Override
        public void onAdShow() {
            // Load success and shown are reported together at show time, since this listener has
            // no separate loaded callback.
            callbackRequestDone(null, null);
            callbackAdShown();
        }

        @Override
        public void onAdClicked() {
            callbackAdClick();
        }

        @Override
        public void onAdSkip() {
            callbackAdClose();
        }

        @Override
        public void onAdDismissed() {
            callbackAdClose();
        }

        @Override
        public void onError(MMAdError error) {
            // Same mapping as the rewarded-video adapter: -100 is no fill, -300 with "40019" in
            // externalErrorCode is an ID mismatch, and anything else is an internal error.
            if (error.errorCode == -100) {
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
            }else if (error.errorCode == -300) {
                if (error.externalErrorCode.contains("40019")) {
                    callbackRequestFailed(ErrorCode.CUSTOM_ID_NOT_MATCH, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
                }else{
                    callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
                }
            }else {
                callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(error.errorCode, combineErrorMessage(error)));
            }
        }
    }

    /**
     * Joins errorMessage and externalErrorCode, replaces " | " with one space and trims. A null
     * error yields the empty string.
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
