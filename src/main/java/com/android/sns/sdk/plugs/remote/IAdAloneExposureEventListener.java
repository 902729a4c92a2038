package com.android.sns.sdk.plugs.remote;

import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;

/**
 * 针对各个独立的广告位的曝光监听时间
 */
public interface IAdAloneExposureEventListener extends IAdPluginEventListener{


    /**
     * 独立的广告位曝光回调
     * @param placementId 广告位id
     * @param placement 广告位实体
     */
    void onAlonePlacementExposure(String placementId, final AbstractAdPlacement placement);
}
