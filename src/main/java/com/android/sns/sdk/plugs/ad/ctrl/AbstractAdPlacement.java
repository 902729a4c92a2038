/*
 * Runs one ad placement by walking its configured channel list in order. For each channel it
 * creates an adapter through AdProxyRegistry and asks it to load, and it moves on to the next
 * channel when that adapter reports failure through the shared CustomAdEventRelay. requestNewAd
 * allows one request per 3 seconds. scheduleRequest then waits the configured invoke delay, and
 * requestAd runs the enable, protection and probability checks before calling loadNextAdapter. A
 * successful load sets adReady, and showAd attaches the SnsAdView and has the adapter show on the
 * UI thread. Adapter events are forwarded both to the game through MessageDispatch and to
 * registered IAdPluginEventListener objects, and in new-game mode a pausable countdown repeats
 * requests.
 */
package com.android.sns.sdk.plugs.ad.ctrl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.sns.sdk.activity.SnsProxyActivity;
import com.android.sns.sdk.base.GameLifecycleSubscriber;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.encrypt.UrlHashUtil;
import com.android.sns.sdk.entry.AdvertEntry;
import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.entry.ConfigEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.msg.ICommunicateIDMessage;
import com.android.sns.sdk.msg.MessageDelivery;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.msg.MessageTranslator;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.RewardVideoPlacement;
import com.android.sns.sdk.plugs.ad.SplashPlacement;
import com.android.sns.sdk.plugs.ad.listener.ICustomBaseEvent;
import com.android.sns.sdk.plugs.ad.listener.ICustomSpecialEvent;
import com.android.sns.sdk.plugs.ad.listener.ICustomVideoEvent;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomBiddingProxy;
import com.android.sns.sdk.plugs.ad.proxy.ICustomSplashProxy;
import com.android.sns.sdk.plugs.ad.view.SnsAdView;
import com.android.sns.sdk.plugs.ad.view.SnsFrameLayout;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;
import com.android.sns.sdk.plugs.remote.ISnsPlacement;
import com.android.sns.sdk.plugs.remote.ISnsUsePreloadPlacement;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.util.FrequencyUtil;
import com.android.sns.sdk.util.IntentUtil;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.PauseAbleCountDown;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StringUtil;
import com.android.sns.sdk.util.TimerUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示聚合SDK内部广告位的逻辑
 * <ul>
 * <li>广告控制层
 * <li>广告渠道层定义
 * <li>广告消息监听转发层
 * </ul>
 */
public abstract class AbstractAdPlacement implements ISnsPlacement, ISnsUsePreloadPlacement {

    /**
     * Application context passed in at construction; used to build the SnsAdView and to read and
     * write SharedPreferences.
     */
    protected Context context;

    /**
     * Last activity handed to closeAd, showAd, requestAd or loadNextAdapter. attachToContainer,
     * detachView, startRequestTimer and startRequestCooldown post to its UI thread, so one of
     * those entry points must have run first.
     */
    protected Activity activity;

    // 广告控制层
    protected final AdvertEntry advertEntry;
    protected final ConfigEntry configEntry;

    // 广告渠道
    protected LinkedList<ChannelEntry> channelList;
    /**
     * Rebuilt from channelList at the start of every requestAd pass and shared by loadNextAdapter
     * and isChannelsExhausted. It stays null until the first pass.
     */
    protected Iterator<ChannelEntry> channelIterator;
    /**
     * Adapter currently loading or loaded. requestNewAd clears it, so isReady is false until a new
     * load succeeds.
     */
    protected CustomAdAdapter currentAdapter;
    /**
     * Adapter loaded before the latest requestNewAd. It is kept so the next showAd can destroy it
     * rather than drop it.
     */
    protected CustomAdAdapter previousAdapter;

    protected SnsAdView adView;

    // 广告消息层
    protected volatile CopyOnWriteArrayList<IAdPluginEventListener> adEventListeners;
    private SnsFrameLayout.OnViewTriggerListener viewTriggerListener;
    private FrameLayout showContainer;
    /**
     * True when showContainer was taken from the activity's content view rather than supplied
     * through setShowContainer. Only then does attachAdView re-resolve it for a different
     * activity.
     */
    private boolean containerAttached;
    /**
     * Rebuilt by buildTrackingToken on every scheduled request.
     */
    private String trackingToken;
    private int clickCount;

    /**
     * While true, loadNextAdapter returns without loading. closeAd, each scheduled request and
     * onAdClosed reset it.
     */
    private boolean pendingClose;
    /**
     * Stamped when a request is scheduled, not when it runs; requestNewAd measures its 3-second
     * window from here.
     */
    private long lastRequestTime;
    /**
     * Set by onAdRequestDone. It tells the next requestNewAd to move the loaded adapter into
     * previousAdapter.
     */
    private boolean adapterSwapPending;
    /**
     * Set to 90 at the start of a channel pass and to 91 once loadNextAdapter has taken a channel.
     * isChannelsExhausted only reports exhaustion at 91.
     */
    private int requestState;

    /**
     * One relay instance is set as the event listener on every adapter this placement creates.
     */
    protected final CustomAdEventRelay eventRelay;

    private PauseResumeLifecycle pauseSubscriber;
    /**
     * Set once startRequestTimer has started the countdown. PauseResumeLifecycle resumes the
     * countdown only while this is true.
     */
    private volatile boolean repeatLooperRunning;
    /**
     * Set after an ad closes, for the configured cooldown. Meanwhile requestAd drops requests in
     * the channel-gated branch without notifying anyone.
     */
    private boolean requestCoolingDown;
    private GameLifecycleSubscriber lifecycleSubscriber;
    private PauseAbleCountDown pauseAbleCountDown;
    /**
     * Set by stopRefreshLoopByGame so resuming the game does not restart the countdown. A request
     * scheduled with flags clears it.
     */
    private boolean lifecycleStopped;
    protected ICommunicateIDMessage communicateMessage;
    private MessageDelivery messageDelivery;
    /**
     * 展示加载广告之后展示广告
     */
    protected boolean showRequested = false;
    /**
     * Proxy activity hosting a splash ad started by startSplashProxy. Ad results are shown on it
     * and it is finished on close or failure.
     */
    private SnsProxyActivity proxyActivity;
    /**
     * Cleared when requestAd starts and set in onAdRequestDone. isReady also needs a current
     * adapter that reports ready.
     */
    protected boolean adReady = false;

    /**
     * The field order matters: viewTriggerListener is created before createAdView hands it to the
     * view. A null channel list is replaced with an empty one so later iterator calls never see
     * null.
     */
    protected AbstractAdPlacement(Context context, AdvertEntry advertEntry
            , ConfigEntry configEntry) {
        this.pauseSubscriber = new PauseResumeLifecycle();
        this.requestCoolingDown = false;
        this.pendingClose = false;
        this.repeatLooperRunning = false;
        this.lifecycleStopped = false;
        this.containerAttached = false;
        this.clickCount = 0;
        // A fresh placement starts a channel pass in state 90.
        this.requestState = 90;
        this.showRequested = false;
        this.lastRequestTime = 0L;
        this.adapterSwapPending = false;
        this.adReady = false;
        this.context = context;
        this.advertEntry = advertEntry;
        this.configEntry = configEntry;
        this.eventRelay = new CustomAdEventRelay();

        this.channelList = advertEntry.getChannelList();
        if (this.channelList == null) {
            this.channelList = new LinkedList<>();
        }

        adEventListeners = new CopyOnWriteArrayList<>();
        viewTriggerListener = new ViewTriggerListener();

        // createAdView needs configEntry, advertEntry and the trigger listener already assigned;
        // subscribeLifecycle only subscribes when the request interval is positive.
        createAdView();
        subscribeLifecycle();
        // When the DECOMPOSE constant is on, the static LISTENER field of SNSGameApi is read by
        // reflection. It is registered as a listener only if it implements IAdPluginEventListener.
        if (Constants.DECOMPOSE) {
            Object fieldValue = ReflectHelper.Static.getFieldObject(
                    "com.android.sns.sdk.decompose.SNSGameApi", "LISTENER");
            if (fieldValue != null && fieldValue instanceof IAdPluginEventListener) {
                addAdEventListener((IAdPluginEventListener) fieldValue);
            }
        }
    }

    @Override
    public void addAdEventListener(IAdPluginEventListener listener) {
        // Adding the same listener twice leaves a single entry, so each event reaches it once.
        if (!adEventListeners.contains(listener)) {
            adEventListeners.add(listener);
        }
    }

    @Override
    public String callbackInfo() {
        // Human-readable status line. The channel position and old ap parts are empty strings
        // while no adapter exists.
        return String.format("广告位状态: %s  应用广告位 : %s  实用渠道位 : %s  实用渠道形式 %s  点击次数 %d"
                , advertEntry.callbackInfo(), advertEntry.getID(), currentChannelPosId()
                , currentAdapter != null ? currentAdapter.getChannel().getChannelOldAp() : ""
                , clickCount);
    }

    @Override
    public String callbackJson() {
        // Returns an empty string rather than JSON when there is no entry.
        if (advertEntry == null) {
            return "";
        }
        String plId = advertEntry.getID();
        int interval = advertEntry.getRequestInterval();
        // Top and bottom banner placements with no interval configured report 30; for example, a
        // bottom banner with interval 0 yields "timeInterval":"30". Other placements report their
        // interval as is.
        if (interval == 0 && (plId.equals(MessageTranslator.DefiniteMsg.TOP_BANNER_ON.getMessageID())
                || plId.equals(MessageTranslator.DefiniteMsg.BOTTOM_BANNER_ON.getMessageID()))) {
            interval = 30;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("id", plId);
            o.put("state", advertEntry.isAdEnable() ? "1" : "0");
            o.put("timeInterval", "" + interval);
            o.put("totalClickTime", clickCount);
            o.put("act", "60");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    public void cancelRepeatReqLooper() {
        // The countdown is nulled as well as cancelled, so the next startRequestTimer builds a new
        // one.
        if (pauseAbleCountDown != null) {
            pauseAbleCountDown.cancel();
            pauseAbleCountDown = null;
        }
    }


    /**
     * A pending close is cleared at once. The view and adapter are closed on the UI
     * thread, so activity must not be null.
     */
    @Override
    public void closeAd(final Activity activity) {
        // Hides and detaches the ad view before closing the adapter, both in one runnable on the
        // UI thread.
        this.activity = activity;
        pendingClose = false;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (adView != null) {
                    adView.invisibleSelf(activity);
                    detachView(adView);
                }
                if (currentAdapter != null) {
                    currentAdapter.closeCustomAd(activity);
                }
            }
        });
    }

    @Override
    public void invisibleLayout() {
        // Uses the activity stored by an earlier call; adView always exists after construction.
        adView.invisibleSelf(activity);
    }

    @Override
    public boolean isReady() {
        // All three conditions must hold: the relay saw a successful load, an adapter is present,
        // and that adapter itself reports ready.
        return adReady && currentAdapter != null && currentAdapter.isReady();
    }


    @Override
    public void mewSelf() {
        // Forwards to the current adapter's onShown; it does nothing while no adapter exists.
        if (currentAdapter != null) {
            currentAdapter.onShown();
        }

    }

    /**
     * 广告位是否有请求间隔
     *
     * @return true表示有
     */
    protected boolean hasRequestInterval() {
        return advertEntry != null && advertEntry.getRequestInterval() > 0;
    }

    @Override
    public void recycle(Activity activity) {
        // Destroys only the current adapter; previousAdapter is left as is.
        if (currentAdapter != null) {
            currentAdapter.destroy(activity);
        }
    }


    @Override
    public void removeAdEventListener(IAdPluginEventListener listener) {
        if (adEventListeners != null && adEventListeners.contains(listener)) {
            adEventListeners.remove(listener);
        }
    }


    @Override
    public boolean requestNewAd(final Activity activity, final boolean... flags) {
        // Throttle: with the last request scheduled at 10,000 ms and now at 12,500 ms, the gap of
        // 2,500 is under 3,000, so this returns false without scheduling. Only reward video
        // placements show the loading toast.
        if (System.currentTimeMillis() - lastRequestTime < 3000L) {
            if ((this instanceof RewardVideoPlacement)) {
                showToast("视频加载中...");
            }
            return false;
        }
        // A successful earlier load is parked in previousAdapter, to be destroyed on the next
        // showAd. currentAdapter is cleared so the placement is not ready while the new request
        // runs.
        if (adapterSwapPending) {
            previousAdapter = currentAdapter;
        }
        currentAdapter = null;
        adapterSwapPending = false;
        scheduleRequest(activity, flags);
        return true;
    }


    @Override
    public void setMessageDelivery(MessageDelivery messageDelivery) {
        // Caches the delivery's message object for subclasses.
        this.messageDelivery = messageDelivery;
        communicateMessage = messageDelivery.getMessage();
    }

    @Override
    public void setShowContainer(FrameLayout showContainer) {
        this.showContainer = showContainer;
    }

    @Override
    public void showAd(final Activity activity) {
        // Finishing or destroyed activities are ignored so nothing is attached to a dying window.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        this.activity = activity;
        // Recorded before the readiness check, so a show that arrives before loading finishes is
        // done by onAdRequestDone once the ad loads.
        showRequested = true;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // With a delivery present, showing only proceeds while it reports waiting.
                if (messageDelivery != null && !messageDelivery.isWaiting()) {
                    return;
                }
                if (!isReady()) {
                    return;
                }
                // The adapter from the previous request is destroyed only at the moment a new ad
                // is shown.
                if (previousAdapter != null) {
                    previousAdapter.destroy(AbstractAdPlacement.this.activity);
                    previousAdapter = null;
                }
                // Only adapters that need a container cause the ad view to be attached.
                if (currentAdapter != null && currentAdapter.needContainer()) {
                    attachAdView(activity);
                }

                if (currentAdapter != null) {
                    // The show strategy is set from the current entries right before each show.
                    currentAdapter.setShowStrategy(advertEntry, configEntry);
                    currentAdapter.showCustomAd(activity, advertEntry.getExposureStyle());
                }
                adView.showAdView();
            }
        });
    }

    @Override
    public void stopRefreshLoopByGame() {
        // Stops the repeat loop and blocks PauseResumeLifecycle from resuming it until a looped
        // request clears the flag.
        lifecycleStopped = true;
        cancelRepeatReqLooper();
    }

    @Override
    public void visibleLayout() {
        adView.visibleSelf(activity);
    }


    private void createAdView() {
        // One view per placement, reused for every show; its native container is handed to each
        // adapter in loadNextAdapter.
        adView = new SnsAdView(context);
        adView.setViewTriggerListener(viewTriggerListener);
        adView.setGlobalConfig(configEntry, advertEntry);
    }

    /**
     * 构建当前广告位的Token
     */
    private void buildTrackingToken() {
        // Token = 4-digit zero-padded ID + exposure style + hash of a source string. For ID "12"
        // and style 3 the prefix is "00123". The source adds each channel's position ID and old ap
        // plus the current time, so every call gives a new token. Integer.valueOf throws
        // NumberFormatException for a non-numeric ID.
        StringBuilder builder = new StringBuilder();
        if (advertEntry != null) {
            builder.append(String.format("%04d", Integer.valueOf(advertEntry.getID())))
                    .append(advertEntry.getExposureStyle());
            StringBuilder source = new StringBuilder();
            source.append(String.format("%04d", Integer.valueOf(advertEntry.getID())))
                    .append(advertEntry.getExposureStyle()).append("|");
            if (advertEntry.getChannelList() != null && advertEntry.getChannelList().size() > 0) {
                for (ChannelEntry config : advertEntry.getChannelList()) {
                    source.append(config.getChannelPosID()).append("_")
                            .append(config.getChannelOldAp())
                            .append("|");
                }
            }
            source.append(System.currentTimeMillis());
            builder.append(UrlHashUtil.hash(source.toString()));
            trackingToken = builder.toString();
        }
    }

    private String currentChannelPosId() {
        // Returns an empty string when either the adapter or its channel is missing.
        if (currentAdapter != null && currentAdapter.getChannel() != null) {
            return currentAdapter.getChannel().getChannelPosID();
        }
        return "";
    }

    private boolean isProtectedTime() {
        // Reads a stored timestamp, defaulting to 0, and compares the elapsed milliseconds with
        // protectTime. Example: stored 100,000, now 105,000, protectTime 10,000 gives an elapsed
        // time of 5,000, which is still protected.
        long lastShowTime = SharedPreferenceUtil.getLongValue(context, "imp",
                "fi", 0L);
        long distance;
        if (advertEntry != null) {
            int protectTime = advertEntry.getProtectTime();
            distance = System.currentTimeMillis() - lastShowTime;
            return distance < protectTime;
        }
        return false;
    }

    protected void closeIfShowing() {
        // Closes with the stored activity, and only when an adapter exists.
        if (currentAdapter != null) {
            closeAd(activity);
        }
    }

    /**
     * 展现方式
     *
     * @return -1表示无配置
     */
    public int getExposureStyle() {
        // Entries without configuration report -1.
        return advertEntry != null ? advertEntry.getExposureStyle() : -1;
    }

    /**
     * 正常获取视频广告逻辑判定之后告知Unity层触发奖励动作
     * 内部SDK命令发送逻辑统一
     */
    protected void notifyRewarded() {
        // Sends action "5" to the game first, then calls onReward on each listener.
        reportToUnity("5");
        for (IAdPluginEventListener eventListener : adEventListeners) {
            if (eventListener != null) {
                eventListener.onReward(advertEntry.getID());
            }
        }
    }

    /**
     * 只发送奖励消息到游戏层，不通知监听器
     */
    protected void notifyRewardPending() {
        // Unlike notifyRewarded, listeners are not told.
        reportToUnity("5");
    }

    /**
     * 附加广告展示容器
     *
     * @param activity
     */
    private void attachAdView(Activity activity) {
        // Detaching first keeps the view to a single parent. Without a container, the activity's
        // content view is used and marked as such. An auto-picked container is swapped for the new
        // activity's content view when they differ.
        adView.setVisibility(View.VISIBLE);
        detachView(adView);
        if (showContainer == null) {
            showContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            containerAttached = true;
        } else {
            if (containerAttached) {
                FrameLayout layout = activity.getWindow()
                        .getDecorView().findViewById(android.R.id.content);
                if (!showContainer.equals(layout)) {
                    showContainer = layout;
                }
            }
        }
        attachToContainer(showContainer, adView);
    }

    /**
     * Takes the next channel and loads it. If the iterator is already empty, nothing happens. An
     * adapter that cannot be created is reported as a failure through the relay, and the relay
     * then tries the next channel or gives up.
     */
    private void loadNextAdapter(Activity activity) {
        this.activity = activity;
        if (pendingClose) {
            return;
        }
        if (channelIterator.hasNext()) {
            ChannelEntry config = channelIterator.next();
            currentAdapter = AdProxyRegistry.getInstance().createAdapter(activity, config);
            if (currentAdapter == null) {
                // State 91 is set before the failure is reported so isChannelsExhausted counts
                // this attempt.
                requestState = 91;
                eventRelay.onAdRequestFailed(ErrorCode.CUSTOM_NOT_SUPPORT_PLACEMENT
                        , "渠道不支持的广告通道.");
                return;
            }
            currentAdapter.setCustomEventListener(eventRelay);
            requestState = 91;
            // A true result from the subclass hook skips this adapter and recurses to the next
            // channel. The base hook never skips.
            if (canHandleAdapter(currentAdapter)) {
                loadNextAdapter(activity);
            } else {
                if (currentAdapter != null) {
                    String id = null;
                    if (currentAdapter.getChannel() != null) {
                        id = currentAdapter.getChannel().getChannelPosID();
                        // Position IDs stored under the channel's new ap are skipped.
                        // onAdRequestFailed adds to this set when a channel answers
                        // CUSTOM_ID_NOT_MATCH. The CUSTOM_ID_IGNORE failure moves on without
                        // sending the game a failure message.
                        Set<String> ids = SharedPreferenceUtil.getStringSetValue(
                                context, "icp",
                                "" + currentAdapter.getChannel().getChannelNewAp());
                        if (ids != null && ids.contains(id)) {
                            eventRelay.onAdRequestFailed(ErrorCode.CUSTOM_ID_IGNORE, "暂时失效的渠道广告位.");
                            return;
                        }
                    }
                    currentAdapter.setContainerIfNeed(adView.getNativeContainer(), -1);
                    currentAdapter.setCustomEventListener(eventRelay);
                    // Splash adapters load in place for the listed splash message IDs; for any
                    // other placement they are loaded through SnsProxyActivity.
                    if (currentAdapter instanceof ICustomSplashProxy) {
                        if (advertEntry.getID().equalsIgnoreCase(
                                MessageTranslator.DefiniteMsg.FIRST_SPLASH.getMessageID()) ||
                                advertEntry.getID().equalsIgnoreCase(
                                        MessageTranslator.DefiniteMsg.SEC_SPLASH.getMessageID()) ||
                                advertEntry.getID().equalsIgnoreCase(
                                        MessageTranslator.DefiniteMsg.AU_WAKE_UP.getMessageID()) ||
                                advertEntry.getID().equalsIgnoreCase(
                                        MessageTranslator.DefiniteMsg.SCREEN_REST.getMessageID()) ||
                                advertEntry.getID().equalsIgnoreCase(
                                        MessageTranslator.DefiniteMsg.SPLASH_IN_GAMING.getMessageID())) {
                            currentAdapter.loadCustomAd(activity);
                        } else {
                            startSplashProxy();
                        }
                    } else {
                        currentAdapter.loadCustomAd(activity);
                    }
                }
            }
        }
    }

    private void scheduleRequest(final Activity activity, final boolean... flags) {
        // The invoke delay is configured in seconds; for example, 2 becomes a 2,000 ms wait.
        int delayMs = advertEntry != null ? advertEntry.getInvokeDelay() * 1000 : 0;
        lastRequestTime = System.currentTimeMillis();
        buildTrackingToken();
        // Runs the request and then arms the repeat timer after the delay. A non-empty flags
        // array, as passed by the repeat timer, clears lifecycleStopped so the loop can resume
        // after pauses.
        TimerUtil.postInvokeDelay(new TimerUtil.CountDownFinish() {

            @Override
            public void onFinish() {
                if (flags != null && flags.length > 0) {
                    lifecycleStopped = false;
                }
                pendingClose = false;
                requestAd(activity);
                startRequestTimer();
            }

        }, delayMs);
    }

    /**
     * 接通加载逻辑
     *
     * @param activity
     */
    private void requestAd(Activity activity) {
        // Each failing check reports through notifyLoadFailed, except the cooldown check, which
        // returns silently.
        if (advertEntry == null) {
            notifyLoadFailed(ErrorCode.SDK_EMPTY_ADVERT);
            return;
        }
        // Reset before any further check so a stale success never counts for this request.
        adReady = false;
        this.activity = activity;
        if (configEntry == null || !(configEntry.isGlobalAdEnable() && advertEntry.isAdEnable())) {
            notifyLoadFailed(ErrorCode.SDK_AD_DISABLE);
            return;
        }

        // Splash and reward video placements start a channel pass at once, skipping protection,
        // cooldown and probability checks.
        if (this instanceof SplashPlacement || this instanceof RewardVideoPlacement) {
            // 开屏和视频不走频率控制
            channelIterator = channelList.iterator();
            requestState = 90;
            loadNextAdapter(activity);
            return;
        }

        // Protection time and cooldown are enforced only when PackageUtil reports the target
        // channel.
        if (PackageUtil.isTargetChannel(context, "9489")) {
            if (isProtectedTime()) {
                notifyLoadFailed(ErrorCode.SDK_IN_PROTECTED);
                return;
            }
            if (requestCoolingDown) {
                return;
            }
        }

        channelIterator = channelList.iterator();
        // Both probability rolls must succeed; failing either reports SDK_REQ_FREQUENT without
        // touching any channel.
        if (FrequencyUtil.getChance(advertEntry.getRequestProbability())
                && FrequencyUtil.getChance(advertEntry.getAfterProtectReqProbability())) {
            requestState = 90;
            loadNextAdapter(activity);
        } else {
            notifyLoadFailed(ErrorCode.SDK_REQ_FREQUENT);
        }

    }

    /**
     * 触发曝光
     */
    protected void notifyExposure() {
        // Sends action "1" to the game, then passes the ID and exposure style to listeners.
        reportToUnity("1");
        for (IAdPluginEventListener eventListener : adEventListeners) {
            if (eventListener != null) {
                eventListener.onExposure(advertEntry.getID(), advertEntry.getExposureStyle());
            }
        }
    }

    private void showToast(final String text) {
        // Only reward video placements with a known activity show toasts; the toast is posted to
        // the UI thread.
        if ((this instanceof RewardVideoPlacement) && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void attachToContainer(final FrameLayout container, final SnsAdView view) {
        Log.e("SnsMultiSourceAd", "show locate " + this.toString());
        Log.e("SnsMultiSourceAd", "show container " + container.toString());
        // Runs on the UI thread. detachView is called again inside the runnable, where
        // runOnUiThread runs at once, so any old parent is removed before addView, which throws if
        // the view already has one.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                detachView(view);
                container.addView(view);
            }
        });
    }

    protected void detachView(final View view) {
        // Nothing to do for a null or parentless view.
        if (view == null || view.getParent() == null) {
            return;
        }
        // The stored activity's UI thread is used whichever window the view is in.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    /**
     * 启动代理Activity加载开屏广告
     */
    private void startSplashProxy() {
        // The subscriber is created once and reused. It binds the placement's current adapter to
        // SnsProxyActivity when that activity is created. It is unsubscribed when the ad closes or fails.
        if (lifecycleSubscriber == null) {
            lifecycleSubscriber = new GameLifecycleSubscriber() {

                @Override
                protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);
                    if (activity != null && (activity instanceof SnsProxyActivity)) {
                        proxyActivity = (SnsProxyActivity) activity;
                        proxyActivity.bindAdapter(currentAdapter);
                    }
                }
            };
        }
        // Subscribing before the proxy activity starts ensures onActivityCreated sees it and binds
        // the adapter.
        SnsApplicationCtrl.getInstance().subscribeGameLifecycle(
                SnsProxyActivity.class.getName(), lifecycleSubscriber);
        IntentUtil.startProxyActivity(activity, "splashAsRewardVideo", "", null);
    }

    protected void notifyLoadFailed(ErrorCode errorCode) {
        // Sends action "4" and runs the subclass cleanup before listeners are told.
        reportToUnity("4");
        onLoadFailedCleanup();
        for (IAdPluginEventListener listener : adEventListeners) {
            if (listener != null) {
                listener.onLoadFailed(advertEntry.getID(), errorCode);
            }
        }
    }

    protected void notifyLoaded(String... params) {
        // Only listeners are told about a load; the game gets no message here.
        for (IAdPluginEventListener listener : adEventListeners) {
            if (listener != null) {
                listener.onLoaded(advertEntry.getID());
            }
        }
    }

    protected void notifyClicked() {
        reportToUnity("2");
        for (IAdPluginEventListener listener : adEventListeners) {
            if (listener != null) {
                listener.onClicked(advertEntry.getID());
            }
        }
    }

    /**
     * Every call with an entry sends the ID, style code and action to the game. For style code
     * "205", action "5" also sends the bare ID and action "3" sends the resume-game message.
     */
    private void reportToUnity(String action) {
        if (advertEntry != null) {
            String advtCode = exposureStyleCode(advertEntry.getExposureStyle());
            if (advtCode.equalsIgnoreCase("205")) {
                if (action.equalsIgnoreCase("5")) {
                    MessageDispatch.getInstance().sendSimpleMessageToUnity(advertEntry.getID());
                }
                if (action.equalsIgnoreCase("3")) {
                    MessageDispatch.getInstance().sendSimpleMessageToUnity(MessageTranslator.DefiniteMsg.SDK_RESUME_GAME.getMessageID());
                }
            }
            if (advtCode.equalsIgnoreCase("203") && action.equalsIgnoreCase("3")) {
                MessageDispatch.getInstance().sendSimpleMessageToUnity(advertEntry.getID());
            }
            MessageDispatch.getInstance().sendSimpleMessageToUnity(advertEntry.getID()
                    , advtCode, action);
        }
    }

    protected void notifyClosed() {
        reportToUnity("3");
        for (IAdPluginEventListener listener : adEventListeners) {
            if (listener != null) {
                // Sends action "3" first, which can also resume the game for code "205".
                listener.onClosed(advertEntry.getID(), advertEntry.getExposureStyle());
            }
        }
    }

    /**
     * Builds "adId_channelPosId_ecpm_bidRes", with "null" for both IDs when the entry, adapter or
     * channel is missing; an empty channel skips it.
     */
    private void logBiddingResult(String channel, String bidRes, int ecpm) {
        if (StringUtil.isNotEmptyString(channel)) {
            String adId = "null";
            String adChannelId = "null";
            if (advertEntry != null && currentAdapter != null
                    && currentAdapter.getChannel() != null) {
                adId = advertEntry.getID();
                adChannelId = currentAdapter.getChannel().getChannelPosID();
            }
            String record = adId + "_" + adChannelId + "_" + ecpm + "_" + bidRes;
        }
    }

    /**
     * Reward video maps to "205", splash and resume splash to "201", and every other style to
     * "200".
     */
    private String exposureStyleCode(int style) {
        String adToUnity = null;
        switch (style) {
            case AdvertCtrl.TYPE_REWARD_VIDEO:
                adToUnity = "205";
                break;
            case AdvertCtrl.TYPE_SPLASH:
            case AdvertCtrl.TYPE_RESUME_SPLASH:
                adToUnity = "201";
                break;
            default:
                adToUnity = "200";
                break;
        }
        return adToUnity;
    }

    /**
     * Hook applied to the request interval in startRequestTimer; here it returns the value
     * unchanged.
     */
    protected int adjustValue(int value) {
        return value;
    }

    /**
     * Returning true makes loadNextAdapter skip this adapter and try the next channel.
     */
    protected boolean canHandleAdapter(CustomAdAdapter currentAdapter) {
        return false;
    }

    @Override
    public boolean usePreLoad() {
        return true;
    }

    /**
     * Consulted by isChannelsExhausted on the preload-priority path when the state is not 91.
     */
    protected boolean isPreloadPending() {
        return false;
    }

    @Override
    public void forceNotUsePreload() {

    }

    @Override
    public void cacheOnlyShown(CustomAdAdapter adapter) {

    }

    @Override
    public boolean cacheOnlyShownForOtherPositionClick() {
        return false;
    }

    @Override
    public void setIgnoreValuableCache(boolean ignoreValuableCache) {

    }

    /**
     * Decides in specialSuccessAsFailed whether a high-eCPM result is kept as a valued cache or
     * accepted at once.
     */
    protected boolean isValuableCacheEnabled() {
        return false;
    }

    @Override
    public void consumeOnlyShownCache() {

    }

    @Override
    public void removeOnlyShown(CustomAdAdapter adapter) {

    }

    /**
     * 广告加载失败时的附加处理，由子类实现
     */
    protected void onLoadFailedCleanup() {

    }

    /**
     * 新游戏模式下按请求间隔定时循环请求广告
     */
    private void startRequestTimer() {
        // The loop only runs in new-game mode and with a positive adjusted interval; an interval
        // of 30 becomes 30,000 ms. The countdown is created once, reused on later requests, and
        // started on the UI thread. Each finish calls requestNewAd with a flag, so the loop keeps
        // itself going.
        if (!GlobalEntryHolder.getInstance().isNewGame()) {
            return;
        }
        if (advertEntry != null) {
            final int interval = adjustValue(advertEntry.getRequestInterval());
            if (interval > 0) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (pauseAbleCountDown == null) {
                            pauseAbleCountDown = TimerUtil.getPauseAbleCountDown(interval * 1000
                                    , new TimerUtil.CountDownFinish() {

                                        @Override
                                        public void onFinish() {
                                            requestNewAd(activity, true);
                                        }
                                    });
                        }
                        pauseAbleCountDown.start();
                    }
                });
                repeatLooperRunning = true;
            }
        }
    }

    private void subscribeLifecycle() {
        // Only placements with a positive request interval follow the game activity's pause and
        // resume.
        if (advertEntry != null && advertEntry.getRequestInterval() > 0) {
            SnsApplicationCtrl.getInstance().subscribeGameLifecycle(
                    GlobalConstants.UNITY_ACTIVITY_NAME, pauseSubscriber);
        }
    }

    private void startRequestCooldown() {
        if (configEntry == null || advertEntry == null) {
            return;
        }
        int delay = 0;
        // A non-zero global block interval wins over the placement's repeat exposure interval.
        // With block 0 and repeat 15, requests cool down for 15 seconds; with both 0, there is no
        // cooldown.
        if (configEntry.getBlockRequestInterval() == 0) {
            delay = advertEntry.getRepeatExposureInterval();
        } else {
            delay = configEntry.getBlockRequestInterval();
        }
        if (delay == 0) {
            return;
        }

        requestCoolingDown = true;
        final int delayTime = delay;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The timer is created and started on the UI thread; its finish clears the
                // cooldown flag.
                TimerUtil.getCountDownTimer(delayTime * 1000, new TimerUtil.CountDownFinish() {

                    @Override
                    public void onFinish() {
                        requestCoolingDown = false;
                    }
                }).start();
            }
        });
    }

    /**
     * Turns adapter callbacks into placement state changes, channel fallback and notifications to
     * the game and listeners.
     */
    private class CustomAdEventRelay implements ICustomBaseEvent, ICustomVideoEvent,
            ICustomSpecialEvent {

        @Override
        public void onAdClicked() {
            // A click is counted and reported, the adapter is removed from the only-shown cache,
            // and the ad is closed at once.
            clickCount++;
            notifyClicked();
            removeOnlyShown(currentAdapter);
            closeIfShowing();
        }

        @Override
        public void onAdClosed() {
            // A proxy-hosted splash is finished and its lifecycle subscriber removed, so the next
            // proxy start binds afresh.
            if (proxyActivity != null) {
                proxyActivity.finishProxy();
                proxyActivity = null;
                SnsApplicationCtrl.getInstance().unsubscribeGameLifecycle(
                        SnsProxyActivity.class.getName(), lifecycleSubscriber);
            }
            pendingClose = false;
            adView.invisibleSelf(activity);
            detachView(adView);
            notifyClosed();
            // The cooldown starts after the close has been reported.
            startRequestCooldown();
        }

        @Override
        public void onAdExposure() {
            cacheOnlyShown(currentAdapter);
            notifyExposure();
        }

        @Override
        public void onAdRequestDone(String channel, String ecpmInfo) {
            // Marks the loaded adapter so the next requestNewAd keeps it as previousAdapter.
            adapterSwapPending = true;
            if (currentAdapter != null && currentAdapter instanceof ICustomBiddingProxy) {
                int ecpm = ((ICustomBiddingProxy) currentAdapter).getECPM();
                logBiddingResult(channel, ecpmInfo, ecpm);
            }
            adReady = true;
            notifyLoaded(ecpmInfo);
            // Shows at once if a show was asked for earlier or the placement refreshes on an
            // interval, preferring the proxy activity when one is open. showRequested is then
            // cleared either way.
            if (showRequested || hasRequestInterval()) {
                if (proxyActivity != null) {
                    showAd(proxyActivity);
                } else {
                    showAd(activity);
                }
            }
            showRequested = false;
        }

        @Override
        public void onAdRequestFailed(ErrorCode errorCode, String message) {
            // CUSTOM_ID_IGNORE means a channel was skipped on purpose. It neither closes the proxy
            // nor sends the game a failure message, but still takes part in the fallback below.
            if (errorCode != ErrorCode.CUSTOM_ID_IGNORE) {
                if (proxyActivity != null) {
                    proxyActivity.finishProxy();
                    proxyActivity = null;
                    SnsApplicationCtrl.getInstance().unsubscribeGameLifecycle(
                            SnsProxyActivity.class.getName(), lifecycleSubscriber);
                }
                // Remembers the mismatched position ID so loadNextAdapter skips it later.
                if (errorCode.equals(ErrorCode.CUSTOM_ID_NOT_MATCH)) {
                    SharedPreferenceUtil.appendStringSetValue(context, "icp",
                            "" + currentAdapter.getChannel().getChannelNewAp(),
                            currentAdapter.getChannel().getChannelPosID());
                }
                onRequestFailedMessage(message);
                MessageDispatch.getInstance().sendSimpleMessageToUnity(
                        MessageTranslator.DefiniteMsg.ADVERT_FAIL.getMessageID());
            }
            // Tries the next channel until isChannelsExhausted says the pass is over, then reports
            // one final load failure with the last error code.
            if (isChannelsExhausted()) {
                notifyLoadFailed(errorCode);
            } else {
                loadNextAdapter(activity);
            }
        }

        @Override
        public void onLandingPageClose() {

        }

        @Override
        public void onLandingPageOpen() {

        }

        @Override
        public void onReward() {
            notifyRewarded();
        }

        @Override
        public void onVideoPlayCancel(long elapsedTimeMillis) {

        }

        @Override
        public void onVideoPlayComplete() {
            // Completion is reported to the game as action "6"; listeners are not told.
            reportToUnity("6");
        }

        @Override
        public void onVideoPlayFailed(String reason) {

        }

        @Override
        public void onVideoPlayStart() {

        }

        /**
         * High eCPM: with the valued cache on, the eCPM is stored on the adapter and the result is
         * treated as a failure so the next channel is tried. Otherwise it counts as a normal
         * success. Normal eCPM always succeeds. Low eCPM and any other code go down the failure
         * path.
         */
        @Override
        public void specialSuccessAsFailed(ErrorCode errorCode, String channel, String ecpmInfo) {
            if (errorCode == null) {
                return;
            }
            int ecpm = 0;
            if (currentAdapter != null && currentAdapter instanceof ICustomBiddingProxy) {
                ecpm = ((ICustomBiddingProxy) currentAdapter).getECPM();
            }
            if (errorCode.equals(ErrorCode.CUSTOM_HIGH_ECPM)) {
                if (isValuableCacheEnabled()) {
                    currentAdapter.setValuableIndex(ecpm);
                } else {
                    onAdRequestDone(channel, ecpmInfo);
                    return;
                }
            } else if (errorCode.equals(ErrorCode.CUSTOM_LOW_ECPM)) {
                // 低价
            } else if (errorCode.equals(ErrorCode.CUSTOM_NORMAL_ECPM)) {
                onAdRequestDone(channel, ecpmInfo);
                return;
            }

            logBiddingResult(channel, ecpmInfo, ecpm);
            onAdRequestFailed(errorCode, StringUtil.formatErrorCode(errorCode.getCode(), errorCode.getMsg()));
        }
    }

    /**
     * True only when no channel remains and a channel was taken in this pass (state 91). On the
     * preload-priority path without that state, the answer comes from isPreloadPending. Any
     * remaining channel returns false so the relay loads the next one.
     */
    private boolean isChannelsExhausted() {
        if (!channelIterator.hasNext()) {
            if (usePreLoad()) {
                if (isPreloadPriority()) {
                    if (requestState == 91) {
                        return true;
                    }
                    return isPreloadPending();
                }
                if (requestState == 91) {
                    return true;
                }
            } else if (requestState == 91) {
                return true;
            }
        }
        return false;
    }


    private void onRequestFailedMessage(String message) {

    }

    private class ViewTriggerListener implements SnsFrameLayout.OnViewTriggerListener {
    }

    /**
     * Pauses the repeat countdown with the game activity. It resumes only while the loop has
     * started and the game has not stopped it.
     */
    private class PauseResumeLifecycle extends GameLifecycleSubscriber {

        @Override
        protected void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if (pauseAbleCountDown != null) {
                pauseAbleCountDown.pause();
            }
        }

        @Override
        protected void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (repeatLooperRunning && !lifecycleStopped && pauseAbleCountDown != null) {
                pauseAbleCountDown.resume();
            }
        }

    }

}
