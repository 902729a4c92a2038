/*
 * Drives the SDK's launch under Robolectric: the Application setup, the terms dialog that
 * LogoActivity shows, agreeing or refusing, init, the splash and the Unity game activity. The
 * tests share process-wide singletons such as SnsApplicationCtrl, GlobalEntryHolder,
 * MessageDispatch and CrashHandler, and they share the StubGateway held in gateway. Any test that
 * stops the gateway or swaps a handler therefore restores it in finally. LogoActivity and init do
 * part of their work on other threads, so the private helpers at the bottom poll with
 * TestSupport.waitFor for the dialog, the document dialog or the started activity. The logo field
 * keeps the LogoActivity that a test last launched.
 */
package com.android.sns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.sns.sdk.activity.LogoActivity;
import com.android.sns.sdk.activity.SnsSplashActivity;
import com.android.sns.sdk.base.CrashHandler;
import com.android.sns.sdk.base.GameLifecycleSubscriber;
import com.android.sns.sdk.base.LegalDocManager;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreConfigEntry;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.plugs.ad.ctrl.AdvertCtrl;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sns.stub.gateway.StubGateway;

/**
 * The launch: Application start, terms dialog, init, splash and on to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {
    /**
     * Text the document dialog shows when neither the disk, the memory cache nor the gateway
     * yields a document.
     */
    private static final String LOAD_FAILED = "网络获取用户协议失败，请退出页面重新获取";
    private Application app;
    /**
     * Set by launchToTermsDialog or by a test that builds LogoActivity itself, so later steps can
     * click through it or check that it is finishing.
     */
    private LogoActivity logo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // an ad config cached by an earlier test would decide isSpDialog over the pre-config
        GlobalEntryHolder.getInstance().cacheConfig(null);
    }

    @Test
    public void applicationStartSetsUpTheProcessAndClearsCachesOncePerDay() throws Exception {
        SnsApplicationCtrl ctrl = SnsApplicationCtrl.getInstance();
        // The uuid, the first-install time and the aalt count are already stored before this test
        // calls onApplicationCreate. The first call below must keep the uuid and the first-install
        // time, while aalt rises from 1 to 2.
        String uuid = SharedPreferenceUtil.getID(app, "uuid");
        long firstInstall = SharedPreferenceUtil.getLongValue(app, "imp", "fi", 0);
        assertTrue(uuid, uuid.matches("YYDS[0-9a-f]{32}"));
        assertTrue(firstInstall > 0);
        assertEquals(1, SharedPreferenceUtil.getIntValue(app, "imp", "aalt", 0));

        // Clearing the server URL, the config properties and the default handler lets the asserts
        // after the call prove that onApplicationCreate sets all three itself.
        GlobalConstants.FIX_SERVER_URL = null;
        PropertiesUtils.getConfigProperty().clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // A marker in the pcsp preferences shows whether the once-per-day cache clearing ran.
        SharedPreferenceUtil.saveBooleanValue(app, "pcsp", "k", true);
        // Lets the clock move on, so a first-install time rewritten by the call would differ from
        // the stored one.
        Thread.sleep(5);
        ctrl.onApplicationCreate(app);
        assertTrue(Arrays.asList(GlobalConstants.SERVER_URLS).contains(GlobalConstants.FIX_SERVER_URL));
        assertEquals("portrait", PropertiesUtils.getConfigProperty().getProperty("ori"));
        assertEquals(uuid, SharedPreferenceUtil.getID(app, "uuid"));
        assertEquals(uuid, GlobalEntryHolder.getInstance().getIDCache("uuid"));
        assertEquals(firstInstall, SharedPreferenceUtil.getLongValue(app, "imp", "fi", 0));
        assertEquals(2, SharedPreferenceUtil.getIntValue(app, "imp", "aalt", 0));
        assertTrue("same day keeps the caches", SharedPreferenceUtil.getBooleanValue(app, "pcsp", "k"));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // TestSupport.read fetches AdvertCtrl's private mContext, which must be the application
        // context.
        assertSame(app.getApplicationContext(), TestSupport.read(AdvertCtrl.getInstance(), AdvertCtrl.class, "mContext"));
        // SdkInitializer's receiver answers the age-grade icon query
        assertEquals("1,0,0", MessageDispatch.getInstance().dispatchMessageForResult("904", "", ""));

        // Storing a long-past lad value makes the next start see a new day. The pcsp marker is
        // then cleared and aalt goes from 2 to 3.
        app.getSharedPreferences("imp", 0).edit().putString("lad", "20000101").commit();
        ctrl.onApplicationCreate(app);
        assertFalse("a new day clears them", SharedPreferenceUtil.getBooleanValue(app, "pcsp", "k"));
        assertEquals(3, SharedPreferenceUtil.getIntValue(app, "imp", "aalt", 0));
    }

    @Test
    public void agreeSavesConsentThenInitSplashAndGame() {
        // The positive button saves the confirm flag and dismisses the dialog before init goes on
        // to the splash.
        Dialog terms = launchToTermsDialog();
        terms.findViewById(R.id.sns_dialog_positive).performClick();
        assertTrue(SharedPreferenceUtil.getBooleanValue(app, "imp", "confirm"));
        assertFalse(terms.isShowing());

        Intent next = waitForStartedActivity();
        assertEquals(SnsSplashActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.waitFor("logo finished", logo::isFinishing); // finish() follows startActivity on a worker thread
        // setup() runs SnsSplashActivity through resume. That on its own starts the Unity activity
        // and finishes the splash, so the next started intent is read without waiting.
        SnsSplashActivity splash = Robolectric.buildActivity(SnsSplashActivity.class, next).setup().get();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalConstants.UNITY_ACTIVITY_NAME, game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Once the game activity is created, SnsApplicationCtrl hands back that same instance as
        // the game activity.
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class, game).setup().get();
        assertSame(unity, SnsApplicationCtrl.getInstance().getGameActivity());
    }

    @Test
    public void disagreeFinishesEveryTrackedActivity() {
        // Built before the dialog, so the negative button must also finish an activity other than
        // LogoActivity, and consent stays unsaved.
        Activity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Dialog terms = launchToTermsDialog();
        terms.findViewById(R.id.sns_dialog_negative).performClick();
        assertTrue(logo.isFinishing());
        assertTrue(other.isFinishing());
        assertFalse(SharedPreferenceUtil.getBooleanValue(app, "imp", "confirm"));
    }

    @Test
    public void documentLinksReadDiskThenMemoryThenGatewayThenFailureText() throws Exception {
        Dialog terms = launchToTermsDialog();
        GlobalEntryHolder holder = GlobalEntryHolder.getInstance();
        // With both memory copies emptied and no file written yet, the first open must fetch from
        // the gateway, whose privacy text begins with Privacy policy.
        holder.cacheLaw("privacy", "");
        holder.cacheLaw("proto", "");
        assertTrue(openDocument(terms, R.id.sns_dialog_privacy).startsWith("Privacy policy"));
        assertTrue("the fetched copy is kept", LegalDocManager.isProtoValid(app, "privacy"));

        // A file under filesDir/proto now takes precedence over the memory and gateway copies of
        // privacy.
        Files.write(new File(app.getFilesDir(), "proto/privacy").toPath(), "disk copy".getBytes(StandardCharsets.UTF_8));
        assertEquals("disk copy", openDocument(terms, R.id.sns_dialog_privacy));

        // proto has no file on disk here, so the memory copy is what the dialog shows.
        holder.cacheLaw("proto", "memory copy");
        assertEquals("memory copy", openDocument(terms, R.id.sns_dialog_proto));

        holder.cacheLaw("proto", "");
        // With memory cleared and the gateway stopped, every source fails and the dialog falls
        // back to LOAD_FAILED. The finally block starts a fresh gateway for later tests.
        gateway.stop();
        try {
            assertEquals(LOAD_FAILED, openDocument(terms, R.id.sns_dialog_proto));
        } finally {
            gateway = StubGateway.start();
        }
    }

    @Test
    public void isysInPreConfigSkipsDialogAndFailedInitStillMovesOnToSplash() throws Exception {
        // ISYS true in the pre-config makes LogoActivity skip the terms dialog. The launch still
        // reaches SnsSplashActivity after init fails, and consent is not saved.
        GlobalEntryHolder.getInstance().cachePreConfig(new PreConfigEntry("{\"CONF\":{\"ISYS\":true}}"));
        // with the gateway down the pre-config above stays, and the ad config request fails
        gateway.stop();
        try {
            logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
            Intent next = waitForStartedActivity();
            assertEquals(SnsSplashActivity.class.getName(), next.getComponent().getClassName());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(SharedPreferenceUtil.getBooleanValue(app, "imp", "confirm"));
        } finally {
            gateway = StubGateway.start();
        }
    }

    @Test
    public void laterLaunchSkipsDialogAndMovesOnToSplashOnlyOnce() throws Exception {
        // A saved confirm flag marks a later launch, so no dialog is shown.
        SharedPreferenceUtil.saveBooleanValue(app, "imp", "confirm", true);
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // a second init (the permission answer) reports its ad config too
        logo.onRequestPermissionsResult(100, new String[0], new int[0]);
        Intent next = waitForStartedActivity();
        assertEquals(SnsSplashActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // Waits past any delayed start and gives the main looper a pass through waitFor. It then
        // checks that the two inits together started only the one splash already taken.
        Thread.sleep(2000);
        TestSupport.waitFor("the main looper", () -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionAnswerStartsInitAndSavesRpd() {
        launchToTermsDialog();
        // Request code 100 with a denied READ_PHONE_STATE result (-1) saves rpd and lets init move
        // on to the splash, even though the terms dialog is still unanswered.
        logo.onRequestPermissionsResult(100, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        assertTrue(SharedPreferenceUtil.getBooleanValue(app, "imp", "rpd"));
        assertEquals(SnsSplashActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedDocumentIsValidOnlyWhenSignedNotOlderAndOnDisk() throws Exception {
        // Pre-config versions yszc 4 and yhxy 2, which the asserts below pair with privacy and
        // proto.
        GlobalEntryHolder.getInstance().cachePreConfig(new PreConfigEntry("{\"CONF\":{\"OSSF\":{\"yszc\":4,\"yhxy\":2}}}"));
        File dir = new File(app.getFilesDir(), "proto");
        dir.mkdirs();
        Files.write(new File(dir, "privacy").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "proto").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // A stored document is valid only when three things hold: the imp boolean under its name
        // is true, its _lsv version is not lower than the pre-config one, and its file exists.
        // Here privacy has version 4 but no flag yet.
        SharedPreferenceUtil.saveIntValue(app, "imp", "privacy_lsv", 4);
        assertFalse("not signed", LegalDocManager.isProtoValid(app, "privacy"));
        SharedPreferenceUtil.saveBooleanValue(app, "imp", "privacy", true);
        SharedPreferenceUtil.saveBooleanValue(app, "imp", "proto", true);
        assertFalse("no version", LegalDocManager.isProtoValid(app, "proto"));
        assertTrue(LegalDocManager.isProtoValid(app, "privacy"));
        // proto_lsv 1 is below yhxy 2 and fails, while 3 is above it and passes.
        SharedPreferenceUtil.saveIntValue(app, "imp", "proto_lsv", 1);
        assertFalse("older than the pre-config", LegalDocManager.isProtoValid(app, "proto"));
        SharedPreferenceUtil.saveIntValue(app, "imp", "proto_lsv", 3);
        assertTrue(LegalDocManager.isProtoValid(app, "proto"));
        // Deleting the file alone makes privacy invalid, although its flag and version still hold.
        assertTrue(new File(dir, "privacy").delete());
        assertFalse("no file", LegalDocManager.isProtoValid(app, "privacy"));
    }

    @Test
    public void lifecycleSubscribersHearTheirActivityBeforeSubAllUntilUnsubscribed() {
        List<String> heard = new ArrayList<>();
        GameLifecycleSubscriber game = recorder("game", heard);
        GameLifecycleSubscriber all = recorder("all", heard);
        SnsApplicationCtrl ctrl = SnsApplicationCtrl.getInstance();
        // One subscriber hears every activity and one is keyed to the Unity activity name. For the
        // Unity activity the keyed one hears each event first.
        ctrl.subscribeGameLifecycle(all);
        ctrl.subscribeGameLifecycle(GlobalConstants.UNITY_ACTIVITY_NAME, game);
        try {
            ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            assertEquals(Arrays.asList("game created", "all created", "game resumed", "all resumed"), heard);
            heard.clear();
            // SnsSplashActivity reaches only the all-activities subscriber, and create() alone
            // gives just the created event.
            Robolectric.buildActivity(SnsSplashActivity.class).create();
            assertEquals(Arrays.asList("all created"), heard);
            heard.clear();
            // After both subscribers are removed, pausing the Unity activity reaches neither of
            // them.
            ctrl.unsubscribeGameLifecycle(GlobalConstants.UNITY_ACTIVITY_NAME, game);
            ctrl.unsubscribeGameLifecycle(all);
            unity.pause();
            assertEquals(Arrays.asList(), heard);
        } finally {
            // Repeats the removal so a failed assert cannot leave subscribers on the shared
            // SnsApplicationCtrl. Removing them a second time after success must be harmless.
            ctrl.unsubscribeGameLifecycle(GlobalConstants.UNITY_ACTIVITY_NAME, game);
            ctrl.unsubscribeGameLifecycle(all);
        }
    }

    /**
     * Builds a subscriber that appends its name and the event to heard for created, resumed and
     * paused only, so other events leave no trace.
     */
    private static GameLifecycleSubscriber recorder(String name, List<String> heard) {
        return new GameLifecycleSubscriber() {
            @Override
            protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                heard.add(name + " created");
            }

            @Override
            protected void onActivityResumed(Activity activity) {
                heard.add(name + " resumed");
            }

            @Override
            protected void onActivityPaused(Activity activity) {
                heard.add(name + " paused");
            }
        };
    }

    @Test
    public void uncaughtExceptionIsPrintedThenPassedToEarlierHandler() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Set before install so CrashHandler takes this lambda as the earlier handler it passes
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashHandler.getInstance().install(app);
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures System.err to check that the crash trace is printed.
        System.setErr(new PrintStream(out, true));
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("launch crash");
            });
            // join returns only after the thread has died and its uncaught exception has gone
            // through the handlers, so the asserts after finally see the result.
            thread.start();
            thread.join();
        } finally {
            System.setErr(err);
            // Reinstalling with no earlier handler leaves CrashHandler as the default for later
            // tests, without the recording lambda behind it.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().install(app);
        }
        assertTrue(out.toString().contains("IllegalStateException: launch crash"));
        assertEquals(1, passedOn.size());
        assertEquals("launch crash", passedOn.get(0).getMessage());
    }

    private Dialog launchToTermsDialog() {
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The dialog appears asynchronously after LogoActivity starts, so the helper polls for it.
        TestSupport.waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private String openDocument(Dialog terms, int link) {
        // Remembers the latest dialog so the wait can tell when the link has opened a new one. The
        // document dialog is closed after reading so the next call can again click links on the
        // terms dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        terms.findViewById(link).performClick();
        TestSupport.waitFor("the document", () -> ShadowDialog.getLatestDialog() != before);
        Dialog doc = ShadowDialog.getLatestDialog();
        String text = ((TextView) doc.findViewById(R.id.sns_dialog_content)).getText().toString();
        doc.findViewById(R.id.sns_dialog_close).performClick();
        return text;
    }

    private Intent waitForStartedActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found inside the poll
        // is kept in this one-slot array. The lambda can write to the array even though the locals
        // it captures must be effectively final.
        TestSupport.waitFor("a started activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
