/*
 * Bridges the SDK message bus to an ad control that is loaded by reflection, and keeps one
 * instance for the whole process. loadAdvertCtrl must succeed first. Until then each delegate
 * method does nothing, and initPluginApplication does not register the message receiver. The
 * receiver first filters messages in canHandleMessage. In receiveMsg it acts on fixed commands
 * itself: hiding banners, hiding, hiding from view or clicking posters, starting splashes, and
 * answering state queries. Any other message id is treated as a placement id, which is looked up
 * and shown. The shared exposure listener records the last exposed placement and the last clicked
 * id, and the lifecycle listener clears that click id.
 */
package com.android.sns.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.Toast;

import com.android.sns.sdk.base.GameLifecycleSubscriber;
import com.android.sns.sdk.base.SdkInitializer;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.IBaseMessageEntry;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.msg.ICommunicateIDMessage;
import com.android.sns.sdk.msg.IMessageReceiver;
import com.android.sns.sdk.msg.MessageDelivery;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.msg.MessageTranslator;
import com.android.sns.sdk.plugin.core.AdvertPlugin;
import com.android.sns.sdk.plugin.core.CommPlugin;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.remote.IAdAloneExposureEventListener;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;
import com.android.sns.sdk.plugs.remote.IPluginAdvertCtrl;
import com.android.sns.sdk.plugs.remote.IRemoteCtrlStub;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.util.IntentUtil;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertPluginManager extends AdvertPlugin implements PluginController, CommPlugin {

    /**
     * Written only inside the lock in loadAdvertCtrl. The delegate methods read it without the
     * lock, and volatile makes the loaded value visible to them.
     */
    private volatile IPluginAdvertCtrl advertCtrl;


    /**
     * Every placement shown by receiveMsg gets this single listener, so its state fields are
     * shared across all placements.
     */
    private IAdPluginEventListener exposureListener = new AdExposureListener();

    /**
     * Holds only the top and bottom banner placements, keyed by their message id.
     */
    private ArrayMap<String, AbstractAdPlacement> placements = new ArrayMap<>();

    private IMessageReceiver messageReceiver;

    /**
     * Read and replaced by the exposure listener so it can close the previous placement when a
     * different one is exposed.
     */
    private AbstractAdPlacement lastExposedAd = null;

    /**
     * Set when a placement reports a click, and cleared when the subscribed game activity resumes
     * or stops.
     */
    private String pendingClickId;

    private LifecycleListener lifecycleListener = new LifecycleListener();

    /**
     * One of the conditions the exposure listener checks before closing the previous placement.
     */
    private boolean adShowing = false;

    /**
     * Compared by reference in initAdvertCtrl, so a different object with equal content is applied
     * again.
     */
    private SDKResponseEntry appliedEntry;

    @Override
    public void initPluginActivity(Activity activity) {
        if (advertCtrl != null) {
            advertCtrl.initPluginActivity(activity);
        }
    }

    @Override
    public void initPluginApplication(Application application) {
        if (advertCtrl != null) {
            advertCtrl.initPluginApplication(application);
            // The receiver is registered only when the control is already loaded. The lifecycle
            // subscription below happens either way.
            MessageDispatch.getInstance().registerReceiver(messageReceiver);
        }
        SnsApplicationCtrl.getInstance().subscribeGameLifecycle(GlobalConstants.UNITY_ACTIVITY_NAME, lifecycleListener);
    }

    /**
     * 延迟加载的单例
     */
    private AdvertPluginManager() {
        // The holder's field is still null while its initializer runs this constructor, so the
        // first construction passes. Any later construction, such as one made by reflection,
        // throws.
        if (AdvertInstanceHolder.instance != null) {
            throw new RuntimeException("class not allow new instance");
        }
        messageReceiver = new MessageReceiver();
    }

    private void hideBanner(String id) {
        if (advertCtrl != null) {
            advertCtrl.closeBannerView(id);
        }
    }

    /**
     * The first call initializes the holder class and creates the instance. JVM class
     * initialization runs that creation once, even if several threads call at the same time.
     */
    static AdvertPluginManager getInstance() {
        return AdvertInstanceHolder.instance;
    }


    /**
     * Returns null until the control is loaded. receiveMsg treats that as having no placement.
     */
    public AbstractAdPlacement getPlacementById(String id) {
        if (advertCtrl != null) {
            return advertCtrl.getPlacementById(id);
        }
        return null;
    }

    private void hidePoster(String id) {
        if (advertCtrl != null) {
            advertCtrl.closePosterView(id);
        }
    }

    private void invisiblePoster(String id, boolean recycle) {
        if (advertCtrl != null) {
            advertCtrl.invisiblePosterView(id, recycle);
        }
    }

    public void initAdvertCtrl(SDKResponseEntry entry) {
        // Registered as both ADVERT and COMMUNICATE, so each response arrives twice; applied once.
        if (advertCtrl != null && entry != appliedEntry) {
            // The entry is recorded before it is applied, so the second delivery of the same
            // response object is skipped.
            appliedEntry = entry;
            advertCtrl.initAdvertPluginCtrl(entry);
        }
    }

    public IAdPluginEventListener getExposureListener() {
        return exposureListener;
    }

    /**
     * Loads at most once under the lock. If the class cannot be created, or its stub is not an
     * IPluginAdvertCtrl, the field stays null and a later call tries again. Returns whether the
     * control is loaded.
     */
    boolean loadAdvertCtrl() {
        synchronized (this) {
            if (advertCtrl != null) {
                return true;
            }
            // A null result leaves the field null. If the created object is not an
            // IRemoteCtrlStub, the cast throws ClassCastException.
            IRemoteCtrlStub ctrlStub = (IRemoteCtrlStub) ReflectHelper.createInstanceByName(GlobalConstants.ADVERT_PLUGIN_REMOTE, new Class[0], new Object[0]);
            if (ctrlStub != null) {
                Object stub = ctrlStub.stub();
                if (stub instanceof IPluginAdvertCtrl) {
                    advertCtrl = (IPluginAdvertCtrl) stub;
                }
            }
            return advertCtrl != null;
        }
    }

    private void clickPoster(String id) {
        if (advertCtrl != null) {
            advertCtrl.clickPosterView(id);
        }
    }

    private class AdExposureListener implements IAdAloneExposureEventListener {

        @Override
        public void onExposure(String id, int type) {

        }

        @Override
        public void onAlonePlacementExposure(String id, AbstractAdPlacement placement) {
            // The previous placement is closed and recycled only while adShowing is set and a
            // different placement is exposed. Exposing the same placement again leaves it open.
            if (lastExposedAd != null && adShowing && lastExposedAd != placement) {
                lastExposedAd.closeAd(SnsApplicationCtrl.getInstance().getGameActivity());
                lastExposedAd.recycle(SnsApplicationCtrl.getInstance().getGameActivity());
            }
            lastExposedAd = placement;
        }

        @Override
        public void onClosed(String id, int type) {

        }

        @Override
        public void onReward(String id) {

        }

        @Override
        public void onClicked(String id) {
            // Only the most recent click is kept. A later click overwrites the stored id.
            pendingClickId = id;
        }

        @Override
        public void onLoaded(String id) {

        }

        @Override
        public void onLoadFailed(String id, final ErrorCode code) {

        }
    }

    private class MessageReceiver implements IMessageReceiver {

        private void showNoVideoToast(ICommunicateIDMessage msg) {
            // The toast appears only for video messages, and only while the game activity exists
            // and is not finishing. It is posted to that activity's UI thread.
            if (msg instanceof MessageTranslator.VideoMsg) {
                final Activity gameActivity = SnsApplicationCtrl.getInstance().getGameActivity();
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(gameActivity, "没有可播放的视频.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }


        @Override
        public String callbackResult(ICommunicateIDMessage msg) {
            // Messages that canHandleMessage rejects get an empty string, and no toast is shown.
            if (!canHandleMessage(msg)) {
                return "";
            }
            String id = msg.getMessageID();
            SDKResponseEntry entry = GlobalEntryHolder.getInstance().getResponseCache();
            if (entry != null) {
                IBaseMessageEntry baseEntry = entry.getMessageEntry(id);
                // Only an AdvertEntry under the message id yields callback info. Otherwise,
                // including when there is no cached response, a video message shows the toast, and
                // the method returns an empty string.
                if (baseEntry instanceof AdvertEntry) {
                    return baseEntry.callbackInfo();
                }
                showNoVideoToast(msg);
            } else {
                showNoVideoToast(msg);
            }
            return "";
        }

        @Override
        public boolean canHandleMessage(ICommunicateIDMessage msg) {
            if (msg == null) {
                return false;
            }
            // These four message types are accepted by type alone, without checking the response
            // cache.
            if (msg instanceof MessageTranslator.PaymentMsg) {
                return true;
            }
            if (msg instanceof MessageTranslator.VideoMsg) {
                return true;
            }
            if (msg instanceof MessageTranslator.FloatIconMsg) {
                return true;
            }
            if (msg instanceof MessageTranslator.PosterMsg) {
                return true;
            }
            String id = msg.getMessageID();
            SDKResponseEntry entry = GlobalEntryHolder.getInstance().getResponseCache();
            // With a cached response, a message is accepted when its id maps to an AdvertEntry, or
            // when it is one of the fixed messages listed below. Everything else is rejected.
            if (entry != null) {
                IBaseMessageEntry baseEntry = entry.getMessageEntry(id);
                if (baseEntry instanceof AdvertEntry) {
                    return true;
                }
                if (MessageTranslator.isDefiniteMsg(id)) {
                    MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(id);
                    switch (definiteMsg) {
                        case INVISIBLE_BANNER_VIEW:
                        case CLOSE_NATIVE_FRAME_ADVERT:
                        case INVISIBLE_POSTER_VIEW:
                        case FIRST_SPLASH:
                        case SPLASH_IN_GAMING:
                        case SEC_SPLASH:
                        case U3D_CTRL_POSTER_CLICK:
                        case U3D_CTRL_POSTER_CLOSE:
                        case GET_AND_RE:
                        case INTERSTITIAL_CANCEL_PAYMENT:
                        case INTERSTITIAL_GAME_PAUSE_105:
                        case INTERSTITIAL_GAME_PAUSE_121:
                        case INTERSTITIAL_GAME_SUMMARY:
                        case SEC_50_INTERSTITIAL:
                        case INTERSTITIAL_GIVE_UP_REBORN:
                        case INTERSTITIAL_LOADING_SCENE:
                        case INTERSTITIAL_MAIN_SCENE_107:
                        case INTERSTITIAL_MAIN_SCENE_120:
                        case INTERSTITIAL_NEXT_SCENE:
                        case INTERSTITIAL_RESERVE_01:
                        case INTERSTITIAL_RESERVE_02:
                        case INTERSTITIAL_RESERVE_03:
                        case INTERSTITIAL_SCENE_PASS:
                        case INTERSTITIAL_SCENE_PASS_FAIL:
                        case INTERSTITIAL_SELECT_SCENE:
                        case BOTTOM_BANNER_ON:
                        case TOP_BANNER_ON:
                            return true;
                        default:
                            return false;
                    }
                }
            } else {
                // With no cached response, the config is requested and false is returned, so
                // receiveMsg disbands this delivery.
                SdkInitializer.getInstance().ensureAdConfig();
            }
            return false;
        }

        @Override
        public void receiveMsg(MessageDelivery delivery) {
            if (delivery != null && delivery.getMessage() != null) {
                String id = delivery.getMessage().getMessageID();
                if (canHandleMessage(delivery.getMessage())) {
                    // The cases below each return. Fixed messages without a case here, such as the
                    // banner-on and interstitial messages, leave the switch and reach the
                    // placement path below.
                    if (MessageTranslator.isDefiniteMsg(id)) {
                        MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(id);
                        switch (definiteMsg) {
                            case INVISIBLE_BANNER_VIEW:
                                // On the Huawei channel, banner hide requests are ignored.
                                if (PackageUtil.isHuaweiChannel()) {
                                    return;
                                }
                                Bundle bundle = delivery.getMessage().getBundleExtra();
                                // GameMSG1 names the banner. If it is missing or empty, hideBanner
                                // is called with an empty id.
                                if (bundle != null && StringUtil.isNotEmptyString(bundle.getString("GameMSG1"))) {
                                    String bannerId = delivery.getMessage().getBundleExtra().getString("GameMSG1");
                                    hideBanner(bannerId);
                                    return;
                                }
                                hideBanner("");
                                return;
                            case CLOSE_NATIVE_FRAME_ADVERT:
                                Bundle bundleNative = delivery.getMessage().getBundleExtra();
                                if (bundleNative != null && StringUtil.isNotEmptyString(bundleNative.getString("GameMSG1"))) {
                                    String posterId = delivery.getMessage().getBundleExtra().getString("GameMSG1");
                                    hidePoster(posterId);
                                    return;
                                }
                                hidePoster("");
                                return;
                            case INVISIBLE_POSTER_VIEW:
                                Bundle bundleInvisible = delivery.getMessage().getBundleExtra();
                                if (bundleInvisible != null && StringUtil.isNotEmptyString(bundleInvisible.getString("GameMSG1"))) {
                                    String posterId = delivery.getMessage().getBundleExtra().getString("GameMSG1");
                                    // Only the value "1" in GameMSG2 recycles the poster, and a
                                    // missing value counts as false. When GameMSG1 is missing or
                                    // empty, nothing happens.
                                    boolean recycle = "1".equals(delivery.getMessage().getBundleExtra().getString("GameMSG2"));
                                    invisiblePoster(posterId, recycle);
                                }
                                return;
                            case FIRST_SPLASH:
                            case SPLASH_IN_GAMING:
                            case SEC_SPLASH:
                                // The three splash messages all open the proxy activity, tagged
                                // "game" and carrying this message's id.
                                IntentUtil.startProxyActivity(SnsApplicationCtrl.getInstance().getGameActivity(), "game", definiteMsg.getMessageID(), null);
                                return;
                            case U3D_CTRL_POSTER_CLICK:
                                Bundle bundleClick = delivery.getMessage().getBundleExtra();
                                if (bundleClick != null && StringUtil.isNotEmptyString(bundleClick.getString("GameMSG1"))) {
                                    String posterId = delivery.getMessage().getBundleExtra().getString("GameMSG1");
                                    // A click request without a poster id in GameMSG1 is dropped.
                                    clickPoster(posterId);
                                }
                                return;
                            case U3D_CTRL_POSTER_CLOSE:
                                Bundle bundleClose = delivery.getMessage().getBundleExtra();
                                if (bundleClose != null && StringUtil.isNotEmptyString(bundleClose.getString("GameMSG1"))) {
                                    String posterId = delivery.getMessage().getBundleExtra().getString("GameMSG1");
                                    hidePoster(posterId);
                                }
                                return;
                            // The reply goes to Unity as "ThreadGetState" on a worker task. A
                            // known placement sends its own callbackJson. An unknown id such as
                            // "a1" gets a default object: id "a1", state "0", timeInterval "30",
                            // totalClickTime 0, act "60". Nothing is sent when the bundle or id is
                            // missing, or when the control is not loaded.
                            case GET_AND_RE:
                                Bundle bundleGetState = delivery.getMessage().getBundleExtra();
                                if (bundleGetState != null) {
                                    String placementId = bundleGetState.getString("GameMSG1");
                                    if (StringUtil.isNotEmptyString(placementId)) {
                                        if (advertCtrl != null) {
                                            final AbstractAdPlacement existPlacement = advertCtrl.getPlacementById(placementId);
                                            if (existPlacement != null) {
                                                SDKTaskManager.getInstance().executeWorkTask(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MessageDispatch.getInstance().sendMessageToUnity("ThreadGetState", existPlacement.callbackJson());
                                                    }
                                                });
                                            } else {
                                                final JSONObject obj = new JSONObject();
                                                try {
                                                    obj.put("id", placementId);
                                                    obj.put("state", "0");
                                                    obj.put("timeInterval", "30");
                                                    obj.put("totalClickTime", 0);
                                                    obj.put("act", "60");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                SDKTaskManager.getInstance().executeWorkTask(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MessageDispatch.getInstance().sendMessageToUnity("ThreadGetState", obj.toString());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                return;
                        }
                    }
                    // Here the message id itself is the placement id. If no placement is found,
                    // the delivery is neither shown nor disbanded.
                    final AbstractAdPlacement placement = getPlacementById(id);
                    if (placement != null) {
                        // Only the top and bottom banner-on messages are recorded in the
                        // placements map.
                        if (id.equalsIgnoreCase(MessageTranslator.DefiniteMsg.TOP_BANNER_ON.getMessageID()) || id.equalsIgnoreCase(MessageTranslator.DefiniteMsg.BOTTOM_BANNER_ON.getMessageID())) {
                            placements.put(id, placement);
                        }
                        placement.addAdEventListener(exposureListener);
                        // The placement receives the delivery, so its events can be reported back
                        // through it.
                        placement.setMessageDelivery(delivery);
                        // The placement is shown only when requestNewAd returns true.
                        if (placement.requestNewAd(SnsApplicationCtrl.getInstance().getGameActivity(), true)) {
                            placement.showAd(SnsApplicationCtrl.getInstance().getGameActivity());
                        }
                    }
                } else {
                    // Rejected deliveries are disbanded. Accepted ones are kept alive by the
                    // branches above.
                    delivery.disband();
                }
            }
        }

        @Override
        public String[] callbackArrayResult(ICommunicateIDMessage msg) {
            // This receiver returns null for every array request.
            return null;
        }
    }

    private class LifecycleListener extends GameLifecycleSubscriber {

        @Override
        protected void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Both resume and stop of the subscribed activity drop the stored click id, so it
            // lasts only until the game activity next resumes or stops.
            if (StringUtil.isNotEmptyString(pendingClickId)) {
                pendingClickId = null;
            }
        }

        @Override
        protected void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            if (StringUtil.isNotEmptyString(pendingClickId)) {
                pendingClickId = null;
            }
        }
    }

    private static class AdvertInstanceHolder {
        /**
         * Created when this holder class is first initialized, which happens on the first
         * getInstance call.
         */
        private static volatile AdvertPluginManager instance = new AdvertPluginManager();
    }
}
