/*
 * Singleton controller that turns the advert list from the SDK response into placements keyed by
 * advert ID and serves close and hide requests for them. initPluginApplication must run before
 * initAdvertPluginCtrl, because placements are only built once the application context is stored;
 * otherwise every ID maps to null. Application and activity initialisation and exit are forwarded
 * to the init proxy from AdProxyRegistry, each call fetching a fresh proxy. Close and hide
 * requests look a placement up by ID and act on the game activity held by SnsApplicationCtrl.
 */
package com.android.sns.sdk.plugs.ad.ctrl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ConfigEntry;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.plugs.ad.RewardVideoPlacement;
import com.android.sns.sdk.plugs.ad.SplashPlacement;
import com.android.sns.sdk.plugs.ad.proxy.ICustomInitialProxy;
import com.android.sns.sdk.plugs.remote.IPluginAdvertCtrl;
import com.android.sns.sdk.util.StringUtil;

import java.util.ArrayList;

public class AdvertCtrl implements IPluginAdvertCtrl {
    private String TAG = "AdvertCtrl";
    private Context mContext;
    private Activity mActivity;
    private ConfigEntry globalConfig;
    /**
     * Keyed by advert ID; a value can be null when createPlacement had no match, and a repeated ID
     * overwrites the earlier placement.
     */
    private final ArrayMap<String,AbstractAdPlacement> loadPlacementMap = new ArrayMap<>();

    /**
     * Still matched in createPlacement, where it is treated exactly like TYPE_SPLASH.
     */
    @Deprecated
    public static final int TYPE_RESUME_SPLASH = 6;
    /**
     * Exposure style codes compared against AdvertEntry.getExposureStyle() in createPlacement.
     */
    public static final int TYPE_SPLASH = 2;
    public static final int TYPE_REWARD_VIDEO = 4;


    /**
     * 从物料的曝光方式决定placement实例化哪一个placement实现
     */
    private AbstractAdPlacement createPlacement(AdvertEntry entry){
        // Without the application context from initPluginApplication, no placement can be built,
        // so null is stored for that ID.
        if (mContext==null){
            return null;
        }
        // Styles 2 and 6 give a SplashPlacement and 4 gives a RewardVideoPlacement; for example, a
        // style of 3 falls through to null.
        switch (entry.getExposureStyle()){
            case TYPE_SPLASH:
            case TYPE_RESUME_SPLASH:
                return new SplashPlacement(mContext,entry,globalConfig);
            case TYPE_REWARD_VIDEO:
                return new RewardVideoPlacement(mContext,entry,globalConfig);
        }
        return null;
    }

    public static AdvertCtrl getInstance(){
        return InstanceHolder.instance;
    }

    /** 为每个物料创建placement并按ID保存*/
    private void prepareSnsPlacement(ArrayList<AdvertEntry> advertList){
        if (advertList!=null&&advertList.size()>0){
            for (AdvertEntry item:advertList){

                AbstractAdPlacement placement = createPlacement(item);
                // Null placements are stored too, so containsKey in getPlacementById can be true
                // while the returned value is null.
                loadPlacementMap.put(item.getID(),placement);
            }
        }
    }


    @Override
    public void clickPosterView(String id) {
        StringUtil.isNotEmptyString(id);
    }

    @Override
    public void closeBannerView(String id) {
        if (StringUtil.isNotEmptyString(id)){
            AbstractAdPlacement placement = getPlacementById(id);
            if (placement!=null){
                // The game-driven refresh loop is stopped before the ad is closed on the game
                // activity.
                placement.stopRefreshLoopByGame();
                placement.closeAd(SnsApplicationCtrl.getInstance().getGameActivity());
            }
        }
    }

    @Override
    public void closePosterView(String id) {
        if (StringUtil.isNotEmptyString(id)){
            AbstractAdPlacement placement = getPlacementById(id);
            if (placement!=null){
                placement.stopRefreshLoopByGame();
                placement.closeAd(SnsApplicationCtrl.getInstance().getGameActivity());
            }
        }
    }

    @Override
    public void exitAdvertPluginCtrl(Context context) {
        ICustomInitialProxy proxy = AdProxyRegistry.getInstance().getInitProxy();
        if (proxy!=null){
            // The stored application context is passed to the proxy, not the context argument.
            proxy.exitCustomSDK(mContext);
        }
    }

    @Override
    public AbstractAdPlacement getPlacementById(String placementId){
        // Returns null both for an unknown ID and for an ID whose placement could not be created.
        if (loadPlacementMap!=null&&loadPlacementMap.containsKey(placementId)){
            return loadPlacementMap.get(placementId);
        }
        return null;
    }

    @Override
    public void initAdvertPluginCtrl(SDKResponseEntry entry) {
        // Placements already in the map keep the config they were built with; only placements
        // created after this use the new one.
        this.globalConfig = entry.getGlobalConfig();
        ArrayList<AdvertEntry> snsAdvertList = entry.getGlobalAdvertList();
        prepareSnsPlacement(snsAdvertList);
    }

    @Override
    public void initPluginActivity(Activity activity) {
        mActivity = activity;
        ICustomInitialProxy proxy = AdProxyRegistry.getInstance().getInitProxy();
        if (proxy!=null){
            proxy.initCustomSDK(activity);
        }
    }

    @Override
    public void initPluginApplication(Application application) {
        mContext = application.getApplicationContext();
        ICustomInitialProxy proxy = AdProxyRegistry.getInstance().getInitProxy();
        if (proxy!=null){
            proxy.initCustomApplication(application);
        }
    }

    @Override
    public void invisiblePosterView(String id, boolean recycle) {
        if (StringUtil.isNotEmptyString(id)){
            final AbstractAdPlacement placement = getPlacementById(id);
            if (placement!=null){
                final Activity gameActivity = SnsApplicationCtrl.getInstance().getGameActivity();
                // Nothing happens when there is no game activity or it is finishing; otherwise
                // closing, and optional recycling, are posted to the UI thread.
                if (gameActivity!=null&&!gameActivity.isFinishing()){
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            placement.closeAd(gameActivity);
                            // Recycling happens only when requested, and always after closeAd on
                            // the same activity.
                            if (recycle) {
                                placement.recycle(gameActivity);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public String getPluginInfo() {
        // Fixed plugin version string reported to the host.
        return "1.0.0";
    }

    private static class InstanceHolder{
        /**
         * Same eager holder singleton as AdProxyRegistry; the constructor check below rejects any
         * second instance.
         */
        private static volatile AdvertCtrl instance=new AdvertCtrl();
    }

    private AdvertCtrl(){
        if (InstanceHolder.instance!=null){
            throw new RuntimeException("class not allow new instance");
        }
    }
}
