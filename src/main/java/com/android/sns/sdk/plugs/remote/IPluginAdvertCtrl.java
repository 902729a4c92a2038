package com.android.sns.sdk.plugs.remote;

import android.content.Context;

import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;

/**
 * Plugin-side advert controller: set up from the SDK response, exited with a context, and driven
 * per placement through its poster id.
 */
public interface IPluginAdvertCtrl extends IPluginBaseCtrl {


    /**
     * 初始化广告控制器
     */
    void initAdvertPluginCtrl(final SDKResponseEntry responseEntry);


    /**退出广告*/
    void exitAdvertPluginCtrl(Context context);


    /**
     * 关闭某个广告
     * @param id
     */
    void closeBannerView(String id);


    /**
     * 关闭某个广告位
     * @param posterId
     */
    void closePosterView(String posterId);


    /**
     * 隐藏/显示 某个广告位
     * @param posterId
     * @param recycle
     */
    void invisiblePosterView(String posterId, boolean recycle);


    /**
     * 点击某个posterid
     * @param posterId
     */
    void clickPosterView(String posterId);

    /**
     * 获取广告位实体BY广告位id
     * @param posterId
     * @return
     */
    AbstractAdPlacement getPlacementById(String posterId);
}
