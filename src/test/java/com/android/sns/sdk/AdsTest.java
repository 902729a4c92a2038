/*
 * Drives the SDK's advertising path end to end under Robolectric. Before each test the game
 * activity starts and the test waits for MiGlobalInfo to report ad init. SdkInitializer then runs
 * until plugin loading and the ad config both succeed, and the messages recorded so far are
 * cleared. Tests send game messages through MessageDispatch and script load or show failures by
 * queuing errors in MiMoNewSdk. They then assert on the ordered replies recorded in
 * UnityPlayer.SENT. After each test, queued failures that were never consumed are drained.
 */
package com.android.sns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.sns.sdk.activity.SnsProxyActivity;
import com.android.sns.sdk.base.SdkInitializer;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.plugin.AdvertPluginManager;
import com.android.sns.sdk.plugin.PluginLoader;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.plugs.ad.RewardVideoPlacement;
import com.android.sns.sdk.plugs.ad.SplashPlacement;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;
import com.android.sns.sdk.plugs.analyse.ctrl.AnalyseCtrl;
import com.android.sns.sdk.plugs.pay.ctrl.PaymentCtrl;
import com.android.sns.sdk.remote.plugs.ad.proxy.adapter.MiRewardVideoAdapter;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.remote.plugs.analyse.proxy.adapter.CustomAnalyseProxy;
import com.android.sns.sdk.remote.plugs.pay.proxy.adapter.CustomPaymentProxy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Ads: the game activity, SdkInitializer against the stand-in gateway, game messages through
 * MessageDispatch, the Xiaomi stand-in, Unity's replies in UnityPlayer.SENT.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends TestSupport {
    private Activity game;
    /**
     * Index 0 holds the plugin callback's result and index 1 the ad-config callback's; an array
     * lets the anonymous callback write them.
     */
    private final boolean[] ready = new boolean[2];

    @Before
    public void startGameAndInit() {
        // Reset first so the wait below passes only once this activity's startup has initialised
        // the ad SDK again, not on an earlier test's flag.
        MiGlobalInfo.getInstance().setAdvertInit(false);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TestSupport.waitFor("Xiaomi init", () -> MiGlobalInfo.getInstance().isAdvertInit());
        SdkInitializer.getInstance().init(RuntimeEnvironment.getApplication(), new SdkInitializer.InitCallback() {
            @Override
            public void onPluginsReady(boolean success) {
                ready[0] = success;
            }

            @Override
            public void onAdConfigReady(boolean success) {
                ready[1] = success;
            }
        });
        TestSupport.waitFor("plugins and ad config", () -> ready[0] && ready[1]);
        // Drops the replies sent during startup, so each test sees only its own.
        UnityPlayer.SENT.clear();
    }

    @After
    public void dropQueuedErrors() {
        // Takes from both queues until both are empty; otherwise a failure that a test queued but
        // never used would break the next test's first load or show.
        while (MiMoNewSdk.takeLoadFailure() != null || MiMoNewSdk.takeShowFailure() != null) {
        }
    }

    @Test
    public void pluginsLoadAndAdConfigBuildsOnePlacementPerAdvert() {
        AdvertPluginManager ads = (AdvertPluginManager) PluginRegistry.getPlugin(PluginRegistry.ADVERT);
        // The advert plugin is registered under the communicate slot as well, as one and the same
        // instance.
        assertSame(ads, PluginRegistry.getPlugin(PluginRegistry.COMMUNICATE));
        AbstractAdPlacement video = ads.getPlacementById("51");
        assertTrue(video instanceof RewardVideoPlacement);
        assertTrue(ads.getPlacementById("103") instanceof SplashPlacement);
        // An advert id absent from the config gets no placement.
        assertNull(ads.getPlacementById("851"));
        ads.initAdvertCtrl(GlobalEntryHolder.getInstance().getResponseCache());
        // Applying the already-cached response object again keeps the existing placement. A new
        // SDKResponseEntry built from the same text, as in reapplyConfig, replaces it.
        assertSame("same response applied once", video, ads.getPlacementById("51"));

        List<String> told = new ArrayList<>();
        PluginLoader.getInstance().setListener(names -> told.add("listener " + Arrays.toString(names)))
                .setCallback(names -> told.add("callback " + Arrays.toString(names))).load();
        // The second load adds no notification: the list still holds exactly one listener entry
        // followed by one callback entry.
        PluginLoader.getInstance().load();
        assertEquals(Arrays.asList("listener [advert, analyse]", "callback [advert, analyse]"), told);
        // Loading installs the custom analyse and payment proxies into their controllers.
        assertTrue(AnalyseCtrl.getInstance().getAnalyseProxy() instanceof CustomAnalyseProxy);
        assertTrue(PaymentCtrl.getInstance().getPaymentProxy() instanceof CustomPaymentProxy);
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        // The synchronous query answers before any play, so its value comes from the config
        // applied in setup alone.
        assertEquals("1,30,3", MessageDispatch.getInstance().dispatchMessageForResult("51", "", ""));
        play("51");
        // The full ordered reply sequence of one successful play, ending with the reply play waits
        // for. The bare "51" and "153" entries are other messages to the same handler, sent
        // between the advert's own replies.
        assertEquals(Arrays.asList("51,205,1", "51,205,6", "51", "51,205,5", "153", "51,205,3"), sent());
    }

    @Test
    public void failedChannelHandsOnAndExhaustedChainReportsFailure() {
        // With one load failure queued, the first channel fails and the next one loads, so the
        // play still reaches its close.
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        play("51");
        assertEquals(Arrays.asList("115", "51,205,1"), sent().subList(0, 2));

        reapplyConfig();
        // After a fresh config, two queued failures cover the two channels tried, so the chain
        // runs out and the load failure is the only final reply.
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        dispatch("51", "", "");
        // waitFor rather than play, because a failed request never sends the close reply that play
        // waits for.
        TestSupport.waitFor("load failure", () -> sent().contains("51,205,4"));
        assertEquals(Arrays.asList("115", "115", "51,205,4"), sent());
    }

    @Test
    public void idMismatchRecordsChannelUnderIcpAndNextRequestSkipsIt() {
        // A show failure carrying "40019" in its third field records the failing channel's
        // position id in shared-preference file "icp" under key "105". The later render failures
        // in this class carry other values in that field.
        MiMoNewSdk.failNextShow(new MMAdError(-300, "id mismatch", "40019"));
        play("51");
        assertEquals("115", sent().get(0));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("icp", 0)
                .getStringSet("105", null).contains("rv_mi_0001"));

        // A single queued load failure now exhausts the chain, because the recorded channel is no
        // longer requested.
        reapplyConfig();
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        dispatch("51", "", "");
        TestSupport.waitFor("load failure", () -> sent().contains("51,205,4"));
        assertEquals("only the second channel was tried", Arrays.asList("115", "51,205,4"), sent());
    }

    @Test
    public void repeatWithinThreeSecondsIsRefusedAndDisabledOrUnconfiguredAdvertFails() {
        // A request made right after the play is refused with a toast instead of starting a load;
        // a single "51,205,1" shows that no second load began.
        play("51");
        dispatch("51", "", "");
        TestSupport.waitFor("the toast", () -> "视频加载中...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sent().stream().filter("51,205,1"::equals).count());

        // The first config switches the advert off. The second keeps it on but removes the global
        // CONF block with its AD flag. Both must end in the load failure alone.
        for (String config : new String[]{advert("51", false, 4, 105), advert("51", true, 4, 105).replace("\"CONF\":{\"AD\":true},", "")}) {
            // A new config brings fresh placements, so the throttle left by the play above no
            // longer applies.
            applyConfig(config);
            UnityPlayer.SENT.clear();
            dispatch("51", "", "");
            TestSupport.waitFor("load failure", () -> sent().contains("51,205,4"));
            assertEquals(Arrays.asList("51,205,4"), sent());
        }
    }

    @Test
    public void adLeftLoadedByFailedShowIsDestroyedWhenTheNextRequestShows() throws Exception {
        AbstractAdPlacement video = ((AdvertPluginManager) PluginRegistry.getPlugin(PluginRegistry.ADVERT)).getPlacementById("51");
        // Both channels load and then fail to show with a non-40019 error, so the placement's
        // current adapter is left holding a loaded ad.
        MiMoNewSdk.failNextShow(new MMAdError(-300, "render failed", "1"));
        MiMoNewSdk.failNextShow(new MMAdError(-300, "render failed", "1"));
        dispatch("51", "", "");
        TestSupport.waitFor("both channels failed to show", () -> sent().contains("51,205,4"));
        // Captures that loaded ad object through TestSupport.read, by class and field name, before
        // the next request replaces the adapter's ad.
        Object loaded = TestSupport.read(TestSupport.read(video, AbstractAdPlacement.class, "currentAdapter"), MiRewardVideoAdapter.class, "mRewardVideoAd");
        Thread.sleep(3000); // past the request throttle
        play("51");
        // The held ad object's destroyed field is true once the next request has played.
        assertEquals(true, TestSupport.read(loaded, MMRewardVideoAd.class, "destroyed"));
    }

    @Test
    public void firstSplashShowsOverProxyActivityAndFinishesWhenClosed() {
        // The splash id makes the game ask for SnsProxyActivity with type "game", and the splash
        // is added over the proxy's own frame.
        SnsProxyActivity proxy = openProxy("103", "game");
        TestSupport.waitFor("splash shown", () -> sent().contains("103,201,1"));
        ViewGroup content = proxy.findViewById(android.R.id.content);
        assertEquals("proxy frame and the splash over it", 2, content.getChildCount());
        assertFalse(proxy.isFinishing());
        // Advancing the main looper clock by one second lets the splash's pending close run, and
        // the proxy finishes after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor("splash closed", proxy::isFinishing);
        assertEquals(Arrays.asList("103,201,1", "103,201,3"), sent());
    }

    @Test
    public void failedSplashOrUnknownSplashFinishesProxyActivity() {
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        SnsProxyActivity failed = openProxy("103", "game");
        TestSupport.waitFor("splash failed", failed::isFinishing);
        assertEquals(Arrays.asList("115", "103,201,4"), sent());

        // An id that has no placement finishes the proxy as soon as it is set up.
        assertTrue(openProxy("903", "game").isFinishing());
    }

    @Test
    public void proxySplashHandsFailedChannelOnAndShowsOnEveryRequest() throws InterruptedException {
        // Replacing the closing "}]}]}" of the advert() JSON inserts a second IDS entry, so advert
        // 61 (style 6) gets channels ch_61 (APN 104) and ch_b (APN 104).
        applyConfig(advert("61", true, 6, 104).replace("}]}]}", "},{\"ID\":\"ch_b\",\"APN\":104}]}]}"));
        MiMoNewSdk.failNextLoad(new MMAdError(-100, "no fill", ""));
        // The first channel's load failure finishes this proxy, but the request goes on to the
        // second channel. That channel asks the game to start a fresh proxy, which the loop's
        // first pass picks up.
        SnsProxyActivity failed = openProxy("61", "splashAsRewardVideo");
        TestSupport.waitFor("first channel failed", failed::isFinishing);
        for (int show = 1; show <= 2; show++) {
            if (show == 2) {
                Thread.sleep(3000); // past the request throttle
            }
            // The first pass takes the proxy already started by that hand-off without dispatching;
            // the second pass makes a new request, so the splash must show on each request.
            SnsProxyActivity proxy = show == 1 ? startedProxy("splashAsRewardVideo") : openProxy("61", "splashAsRewardVideo");
            TestSupport.waitFor("splash shown", () -> sent().contains("61,201,1"));
            assertFalse(proxy.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            TestSupport.waitFor("proxy finished", proxy::isFinishing);
            assertTrue(sent().contains("61,201,3"));
            // Cleared so the second pass's waits can't match replies left from the first.
            UnityPlayer.SENT.clear();
        }
    }

    @Test
    public void bannerAndPosterMessagesCloseNamedPlacementAndStateIsReported() {
        // A completed play leaves placement 51 with an ad, so each of the four messages below,
        // with 51 in its first field and "1" in the second for 917, triggers a fresh close reply.
        play("51");
        String[][] closes = {{"112", "51", ""}, {"906", "51", ""}, {"1002", "51", ""}, {"917", "51", "1"}};
        for (String[] msg : closes) {
            UnityPlayer.SENT.clear();
            dispatch(msg[0], msg[1], msg[2]);
            TestSupport.waitFor(msg[0] + " closing 51", () -> sent().contains("51,205,3"));
        }

        UnityPlayer.SENT.clear();
        // Changes the app's "channel" meta-data in the package manager, after which message 112
        // must no longer close the placement.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("channel", "huawei");
        dispatch("112", "51", "");
        // Message 1000 asks for an advert's state; an id with no placement (777) still gets an
        // answer, with state "0".
        dispatch("1000", "51", "");
        dispatch("1000", "777", "");
        // State replies go to the "ThreadGetState" receiver, not the handler sent() keeps, so they
        // are read from UnityPlayer.SENT directly and compared as a set, leaving their order free.
        TestSupport.waitFor("two states", () -> UnityPlayer.SENT.size() >= 2);
        Set<String> states = UnityPlayer.SENT.stream().filter(m -> m[0].equals("ThreadGetState"))
                .map(m -> m[1] + " " + m[2]).collect(Collectors.toSet());
        assertEquals(Set.of(
                "OnSdkMessage {\"id\":\"51\",\"state\":\"1\",\"timeInterval\":\"30\",\"totalClickTime\":0,\"act\":\"60\"}",
                "OnSdkMessage {\"id\":\"777\",\"state\":\"0\",\"timeInterval\":\"30\",\"totalClickTime\":0,\"act\":\"60\"}"),
                states);
        assertFalse("112 ignored on huawei", sent().contains("51,205,3"));
    }

    /**
     * Returns once the advert's close reply has arrived, so anything after it sees a finished
     * play.
     */
    private void play(String id) {
        dispatch(id, "", "");
        TestSupport.waitFor("video closed", () -> sent().contains(id + ",205,3"));
    }

    private static void dispatch(String id, String msg1, String msg2) {
        MessageDispatch.getInstance().dispatchMessage(id, msg1, msg2);
    }

    /** Messages to the SDK's Unity receiver object. */
    private static List<String> sent() {
        // Each SENT entry is a receiver, method and message triple; this keeps, in order, the
        // messages of entries whose receiver is the SDK handler.
        return UnityPlayer.SENT.stream().filter(m -> m[0].equals("SDKMessageHandler"))
                .map(m -> m[2]).collect(Collectors.toList());
    }

    /** A fresh copy of the gateway's config: new placements, so no request throttle. */
    private static void reapplyConfig() {
        // Reuses the source text of the cached gateway response, so the ad settings stay the same
        // while the placements start fresh.
        applyConfig(GlobalEntryHolder.getInstance().getResponseCache().source);
        UnityPlayer.SENT.clear();
    }

    private static void applyConfig(String json) {
        ((AdvertPluginManager) PluginRegistry.getPlugin(PluginRegistry.ADVERT)).initAdvertCtrl(new SDKResponseEntry(json));
    }

    private static String advert(String id, boolean enabled, int style, int form) {
        // Builds a one-advert config. For example, advert("51", false, 4, 105) gives
        // {"CONF":{"AD":true},"ADList":[{"ID":"51","AD":false,"DF":4,"SP":100,"ALSF":100,"IDS":[{"ID":"ch_51","APN":105}]}]}.
        return "{\"CONF\":{\"AD\":true},\"ADList\":[{\"ID\":\"" + id + "\",\"AD\":" + enabled + ",\"DF\":" + style
                + ",\"SP\":100,\"ALSF\":100,\"IDS\":[{\"ID\":\"ch_" + id + "\",\"APN\":" + form + "}]}]}";
    }

    /** Sends the message and starts the SnsProxyActivity that the game activity was asked to open. */
    private SnsProxyActivity openProxy(String id, String type) {
        dispatch(id, "", "");
        return startedProxy(type);
    }

    private SnsProxyActivity startedProxy(String type) {
        Intent[] started = new Intent[1];
        // Polls until the game activity has a started intent pending; the array keeps it because
        // the lambda can't assign a local.
        TestSupport.waitFor("proxy start", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(SnsProxyActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(type, started[0].getStringExtra("type"));
        // Robolectric only records startActivity, so the proxy runs only once it is built and set
        // up from that intent here.
        return Robolectric.buildActivity(SnsProxyActivity.class, started[0]).setup().get();
    }
}
