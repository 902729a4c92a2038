/*
 * Exercises the SDK's config gateway flows under Robolectric: the pre-config, the ad config and
 * its retry, keywords, legal documents and the age notice. Setup clears every cached entry in
 * GlobalEntryHolder and the init-done flag, so each test starts from nothing. Network loss is
 * simulated by swapping the active NetworkInfo on the shadow ConnectivityManager. The flows are
 * asynchronous, so helpers turn callbacks into values and poll with TestSupport.waitFor.
 * Assertions then read the holder, shared preferences or files under the app's files directory.
 */
package com.android.sns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.sns.sdk.base.LegalDocManager;
import com.android.sns.sdk.base.SdkInitializer;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreConfigEntry;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.plugin.AdvertPluginManager;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.plugs.ad.RewardVideoPlacement;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;
import com.android.sns.sdk.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;


/**
 * The config gateway, through the SDK's own entry points against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest extends TestSupport {
    private Application app;
    /**
     * The singleton the SDK itself reads and writes, so setUp's resets and the assertions act on
     * the state the code under test sees.
     */
    private final GlobalEntryHolder holder = GlobalEntryHolder.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Passing null clears each cache; without this, entries left by an earlier test would
        // satisfy the waits at once.
        holder.cachePreConfig(null);
        holder.cacheConfig(null);
        holder.cacheKeyword(null);
        holder.setSdkInitDone(false);
    }

    /**
     * true installs a connected Wi-Fi NetworkInfo as the active network, false a disconnected one.
     */
    public static void setNetwork(Context context, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private PreConfigEntry preload() {
        // Holds the string "null" for a null entry, so the wait can tell a callback that delivered
        // null from one not yet called.
        AtomicReference<Object> got = new AtomicReference<>();
        SnsApplicationCtrl.getInstance().preloadConfig(app, e -> got.set(e == null ? "null" : e));
        TestSupport.waitFor("the pre-config callback", () -> got.get() != null);
        // Turns that marker back into null for the caller.
        return got.get() instanceof PreConfigEntry ? (PreConfigEntry) got.get() : null;
    }

    @Test
    public void preloadConfigCachesConfAndCallsBackNullWhenGatewayFails() {
        PreConfigEntry entry = preload();
        assertSame(entry, holder.getPreConfig());
        assertFalse(entry.getPreConfig().isSpDialog());
        assertEquals(2, holder.getLastProtoVersion("privacy"));
        assertEquals(3, holder.getLastProtoVersion("proto"));
        assertEquals(0, holder.useThirdLogin());

        // With the network down the callback receives null, and the pre-config cached earlier is
        // kept rather than cleared.
        setNetwork(app, false);
        assertNull(preload());
        assertSame(entry, holder.getPreConfig());
    }

    /**
     * Starts init and returns the result list once it holds an entry; the tests expect exactly one
     * boolean in it.
     */
    private List<Boolean> init() {
        List<Boolean> ready = TestSupport.startInit(app);
        TestSupport.waitFor("the ad config", () -> !ready.isEmpty());
        return ready;
    }

    @Test
    public void initCachesAdConfigAndFeedsThePlacements() {
        AdvertPluginManager ads = (AdvertPluginManager) PluginRegistry.getPlugin(PluginRegistry.ADVERT);
        // Taken before init so the placement built from the fetched config can be shown to be a
        // new instance.
        AbstractAdPlacement before = ads.getPlacementById("51");
        assertEquals(List.of(true), init());
        assertTrue(holder.isSdkInitDone());
        SDKResponseEntry conf = holder.getResponseCache();
        assertFalse(conf.getGlobalConfig().isSpDialog());
        assertEquals(4, conf.getAdvertEntry("51").getExposureStyle());
        assertEquals(30, conf.getAdvertEntry("51").getRequestInterval());
        assertEquals(3, conf.getAdvertEntry("51").getInvokeFrequency());
        assertEquals("rv_mi_0002", conf.getAdvertEntry("51").getChannelList().get(1).getChannelPosID());
        assertEquals(2, conf.getAdvertEntry("103").getExposureStyle());
        assertNull(conf.getAdvertEntry("851"));
        // Bid platforms map their channel entries by a key such as "105", unlike the ordered
        // channel list of an advert.
        assertEquals("bid_mi_0001", conf.getBidPlatformList().get(0).getChannelEntryMap().get("105").getChannelPosID());
        assertEquals("904", conf.getMessageEntry("904").getID());
        AbstractAdPlacement placement = ads.getPlacementById("51");
        assertTrue(placement instanceof RewardVideoPlacement);
        assertNotSame(before, placement);
    }

    @Test
    public void failedAdConfigReportsFalseAndEnsureAdConfigRetries() {
        setNetwork(app, false);
        assertEquals(List.of(false), init());
        assertNull(holder.getResponseCache());
        assertFalse(holder.isSdkInitDone());

        // With the network back, ensureAdConfig fetches again; its success both caches the
        // response and marks init done, which the failed fetch did not.
        setNetwork(app, true);
        SdkInitializer.getInstance().ensureAdConfig();
        TestSupport.waitFor("the retried ad config", () -> holder.getResponseCache() != null);
        assertTrue(holder.isSdkInitDone());
    }

    @Test
    public void initFetchesKeywords() {
        init();
        TestSupport.waitFor("the keywords", () -> holder.getKeywordList() != null);
        assertTrue(holder.isValuable("diamond"));
        assertFalse(holder.isValuable("gold"));
    }

    private boolean fetchLaw(String key) {
        List<Boolean> result = new CopyOnWriteArrayList<>();
        // The result is collected in a concurrent list, so the callback can deliver it from any
        // thread while the test polls.
        LegalDocManager.fetchLaw(app, key, result::add);
        TestSupport.waitFor(key, () -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Reads a saved document, such as "proto/privacy", from the app's files directory as UTF-8
     * text.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fetchLawSavesDocumentAndVersionAndCheckFetchesOnlyInvalid() throws Exception {
        // The pre-config supplies the announced versions; before any fetch the privacy document
        // does not count as valid.
        preload();
        assertFalse(LegalDocManager.isProtoValid(app, "privacy"));
        assertTrue(fetchLaw("privacy"));
        assertTrue(holder.getLaw("privacy").startsWith("Privacy policy"));
        assertEquals(holder.getLaw("privacy"), read("proto/privacy"));
        // A fetch stores the text in the holder and in files/proto/<key>, sets a true flag under
        // <key> in "imp", and records the fetched version under <key>_lsv.
        assertTrue(SharedPreferenceUtil.getBooleanValue(app, "imp", "privacy"));
        assertEquals(2, SharedPreferenceUtil.getIntValue(app, "imp", "privacy_lsv", -1));
        assertTrue(LegalDocManager.isProtoValid(app, "privacy"));

        // Announcing yszc 2 and yhxy 3 keeps privacy at its saved version 2, so checkLegalDocs
        // fetches only the proto document and the age notice.
        holder.cachePreConfig(new PreConfigEntry("{\"CONF\": {\"OSSF\": {\"yszc\": 2, \"yhxy\": 3}}}"));
        // Overwrites the saved privacy text so that any refetch of it would be visible.
        Files.write(new File(app.getFilesDir(), "proto/privacy").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        LegalDocManager.checkLegalDocs(app);
        TestSupport.waitFor("proto and age", () -> LegalDocManager.isProtoValid(app, "proto")
                && SharedPreferenceUtil.getIntValue(app, "imp", "age", -1) == 12);
        // Gives a stray privacy fetch time to finish before the file is checked, so the "kept"
        // check means something.
        Thread.sleep(300);
        assertEquals("kept", read("proto/privacy"));
        assertTrue(read("proto/proto").startsWith("User agreement"));

        // Raising yszc to 3 makes the saved version 2 stale, so the next check refetches privacy
        // and records 3.
        holder.cachePreConfig(new PreConfigEntry("{\"CONF\": {\"OSSF\": {\"yszc\": 3, \"yhxy\": 3}}}"));
        assertFalse("a newer version is announced", LegalDocManager.isProtoValid(app, "privacy"));
        LegalDocManager.checkLegalDocs(app);
        TestSupport.waitFor("the new privacy", () -> LegalDocManager.isProtoValid(app, "privacy"));
        assertEquals(3, SharedPreferenceUtil.getIntValue(app, "imp", "privacy_lsv", -1));
        assertTrue(read("proto/privacy").startsWith("Privacy policy"));
    }

    @Test
    public void fetchAgeAppropriateSavesAgeAndNotice() throws Exception {
        List<Boolean> result = new CopyOnWriteArrayList<>();
        // Saves the age to "imp" under "age" and to the holder, and the notice text to
        // files/proto/appropriate; "appropriate" is the name AgeGradeDialog passes to
        // SnsDialog.showDetailFromDisk.
        LegalDocManager.fetchAgeAppropriate(app, result::add);
        TestSupport.waitFor("the age notice", () -> !result.isEmpty());
        assertEquals(List.of(true), result);
        assertEquals(12, SharedPreferenceUtil.getIntValue(app, "imp", "age", -1));
        assertEquals(12, holder.getAgeAppropriate().getAge());
        assertTrue(read("proto/appropriate").startsWith("适龄提示"));
    }
}
