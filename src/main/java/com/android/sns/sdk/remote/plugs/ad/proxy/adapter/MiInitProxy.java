/*
 * Initialises the Xiaomi mediation ad SDK from the "mi" properties and records the outcome in
 * MiGlobalInfo. The ad adapters shown read that advert-init flag in loadAd before requesting
 * anything. initCustomSDK is the only hook with a body. It skips all work when useThirdLogin()
 * returns 1 or when an earlier init has already succeeded.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.plugs.ad.proxy.ICustomInitialProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.StringUtil;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

/**
 * 小米初始化插件
 */
public class MiInitProxy implements ICustomInitialProxy {
    private final String TAG = MiInitProxy.class.getSimpleName();
    private boolean isDoubleCheck = false;

    @Override
    public void initCustomApplication(Application application) {

    }

    @Override
    public void initCustomSDK(Context applicationContext) {
        int sdkType = GlobalEntryHolder.getInstance().useThirdLogin();
        if (sdkType == 1) {
            return;
        }

        // Only the success callback sets this flag to true, so after a failed init a later call
        // tries again.
        if (MiGlobalInfo.getInstance().isAdvertInit()) {
            return;
        }

        if (applicationContext != null && applicationContext instanceof  Activity) {
            String name = ((Activity)applicationContext).getClass().getName();
            // Set only when the context is an Activity; a non-Activity context leaves the previous
            // value.
            isDoubleCheck = name.equalsIgnoreCase(GlobalConstants.UNITY_ACTIVITY_NAME);
        }

        //各渠道参数读取
        PropertiesUtils properties = PropertiesUtils.getPropertiesOrCreate("mi");
        // With no readable "mi" properties the SDK stays uninitialised, and the adapters then
        // report CUSTOM_INIT_ERROR.
        if (properties == null) {
            return;
        }

        String miId = properties.getProperty("id");
        // Debug is on only for the value "true" in any letter case; an absent or other value turns
        // it off.
        boolean debug = "true".equalsIgnoreCase(properties.getProperty("debug"));
        if (StringUtil.isNotEmptyString(miId)) {
            MiMoNewSdk.init(applicationContext, miId, PackageUtil.getAppName(applicationContext), new MIMOAdSdkConfig.Builder().setDebug(debug).build(), new IMediationConfigInitListener() {
                @Override
                public void onFailed(int errorCode) {
                    MiGlobalInfo.getInstance().setAdvertInit(false);
                }

                @Override
                public void onSuccess() {
                    MiGlobalInfo.getInstance().setAdvertInit(true);
                }
            });
        }
    }

    @Override
    public void exitCustomSDK(Context context) {

    }
}
