/*
 * Exercises the path between the game and the SDK. MessageTranslator sorts message ids into
 * classes, MessageDispatch hands messages to registered IMessageReceivers and gathers their
 * replies, and the SDK's messages to the game are recorded in UnityPlayer.SENT. Four static
 * Recorder receivers are registered and cleared before every test. Several tests first run
 * initSdk, so replies and dialogs follow the config and documents fetched from the StubGateway.
 * Tests that change the response cache, the pre-config or the properties put values back in
 * finally, and asynchronous results are polled with TestSupport.waitFor.
 */
package com.android.sns.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreConfigEntry;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.msg.ICommunicateIDMessage;
import com.android.sns.sdk.msg.IMessageReceiver;
import com.android.sns.sdk.msg.MessageDelivery;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.msg.MessageTranslator;
import com.android.sns.sdk.util.PropertiesUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Game ↔ SDK messages through MessageDispatch, with the stand-in gateway's config.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends TestSupport {
    /**
     * Message id the Recorders claim; they pass over all other ids.
     */
    private static final String ID = "msgtest";
    /**
     * The four answers are null, empty and two non-empty replies, which show which reply
     * MessageDispatch keeps.
     */
    private static final Recorder A = new Recorder(null), B = new Recorder(""), C = new Recorder("c"), D = new Recorder("d");
    private final MessageDispatch dispatch = MessageDispatch.getInstance();
    private Application app;

    /**
     * Records each delivery for ID and the thread it arrived on. The lists are copy-on-write
     * because deliveries arrive off the test thread.
     */
    static class Recorder implements IMessageReceiver {
        final String answer;
        final List<MessageDelivery> got = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        Recorder(String answer) {
            this.answer = answer;
        }

        public boolean canHandleMessage(ICommunicateIDMessage msg) {
            return ID.equals(msg.getMessageID());
        }

        public String callbackResult(ICommunicateIDMessage msg) {
            return canHandleMessage(msg) ? answer : "";
        }

        public String[] callbackArrayResult(ICommunicateIDMessage msg) {
            return canHandleMessage(msg) ? new String[]{"x"} : null;
        }

        public void receiveMsg(MessageDelivery delivery) {
            // Deliveries for other ids are disbanded at once. Those for ID are kept still waiting,
            // so the test can inspect them and disband them itself.
            if (!canHandleMessage(delivery.getMessage())) {
                delivery.disband();
                return;
            }
            threads.add(Thread.currentThread());
            got.add(delivery);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SENT holds each call that reached Unity as an object, method and message triple, which
        // sent() searches.
        UnityPlayer.SENT.clear();
        for (Recorder r : Arrays.asList(A, B, C, D)) {
            dispatch.registerReceiver(r);
            r.got.clear();
            r.threads.clear();
        }
    }

    private void initSdk() {
        // startInit fills ready with the init outcome. The wait also needs the three documents
        // written under filesDir/proto, so a test starts only after both.
        List<Boolean> ready = TestSupport.startInit(app);
        TestSupport.waitFor("the ad config and documents", () -> !ready.isEmpty() && doc("privacy").exists()
                && doc("proto").exists() && doc("appropriate").exists());
        assertTrue(ready.get(0));
    }

    private File doc(String name) {
        return new File(app.getFilesDir() + "/proto", name);
    }

    private void setMetaData(String key, String value) throws Exception {
        // Edits the installed package's application meta-data through the shadow package manager,
        // so code that reads channel or companyID there sees the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private boolean sent(String obj, String method, String msg) {
        return UnityPlayer.SENT.stream().anyMatch(s -> Arrays.equals(s, new String[]{obj, method, msg}));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Dialog waitForDialog(String title) {
        // Matches on the title as well as on showing, since an earlier dialog can still be the
        // latest while the wanted one is on its way.
        TestSupport.waitFor(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog(), R.id.sns_dialog_title)));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void translatorSortsIdsIntoClasses() {
        // 88 is singled out as a DefiniteCommunityMsg although it lies in the 50 to 96 video
        // range, and null messages are accepted.
        assertTrue(MessageTranslator.translateMessage("88", null, null) instanceof MessageTranslator.DefiniteCommunityMsg);
        // Each loop checks both ends of a range: 0 to 49 is payment, 50 to 96 video, 200 to 269
        // poster and 270 to 299 float icon.
        for (String id : new String[]{"0", "49"}) {
            assertTrue(MessageTranslator.translateMessage(id, "", "") instanceof MessageTranslator.PaymentMsg);
        }
        for (String id : new String[]{"50", "96"}) {
            assertTrue(MessageTranslator.translateMessage(id, "", "") instanceof MessageTranslator.VideoMsg);
        }
        for (String id : new String[]{"200", "269"}) {
            assertTrue(MessageTranslator.translateMessage(id, "", "") instanceof MessageTranslator.PosterMsg);
        }
        for (String id : new String[]{"270", "299"}) {
            assertTrue(MessageTranslator.translateMessage(id, "", "") instanceof MessageTranslator.FloatIconMsg);
        }
        // Gaps, negative ids, non-numbers and a value past the int range all fall back to
        // NormalMessage.
        for (String id : new String[]{"97", "300", "-1", "abc", "3000000000"}) {
            assertTrue(MessageTranslator.translateMessage(id, "", "") instanceof MessageTranslator.NormalMessage);
        }
        ICommunicateIDMessage msg = MessageTranslator.translateMessage("abc", null, "m2");
        // A non-numeric id reads as -1, and a null first message is stored as an empty string.
        assertEquals(-1, msg.asMessageIDToInt());
        assertEquals("", msg.getBundleExtra().getString(MessageTranslator.BUNDLE_KEY_MESSAGE_1));
        assertEquals("m2", msg.getBundleExtra().getString(MessageTranslator.BUNDLE_KEY_MESSAGE_2));
    }

    @Test
    public void dispatchHandsEachReceiverItsOwnWaitingDeliveryOffTheCallerThread() {
        // STRNULL as the first message arrives as an empty GameMSG1.
        dispatch.dispatchMessage(ID, "STRNULL", "m2");
        // A and D stand for all the recorders. Each gets its own MessageDelivery, on a thread
        // other than the test's.
        TestSupport.waitFor("the deliveries", () -> A.got.size() == 1 && D.got.size() == 1);
        MessageDelivery a = A.got.get(0), d = D.got.get(0);
        assertNotSame(a, d);
        assertNotSame(Thread.currentThread(), A.threads.get(0));
        assertEquals("", a.getMessage().getBundleExtra().getString("GameMSG1"));
        assertEquals("m2", a.getMessage().getBundleExtra().getString("GameMSG2"));
        // Disbanding A's delivery ends its wait but leaves D's waiting, so the two deliveries
        // share no waiting state.
        assertTrue(a.isWaiting());
        a.disband();
        assertFalse(a.isWaiting());
        assertTrue(d.isWaiting());
    }

    @Test
    public void firstNonEmptyReplyWins() {
        // A's null answer and B's empty answer are passed over. C, registered before D, gives the
        // first non-empty reply.
        assertEquals("c", dispatch.dispatchMessageForResult(ID, "", ""));
        // the SDK's own receiver answers an empty array before the recorders' {"x"}
        assertArrayEquals(new String[0], dispatch.dispatchMessageForArrayResult(ID, "", ""));
    }

    @Test
    public void repliesFollowTheGatewayConfig() throws Exception {
        initSdk();
        // 904, 51 and 103 take their triples from the gateway config, and ids it does not switch
        // on answer 0,0,0.
        assertEquals("1,0,0", dispatch.dispatchMessageForResult("904", "", ""));
        assertEquals("1,30,3", dispatch.dispatchMessageForResult("51", "", ""));
        assertEquals("1,0,0", dispatch.dispatchMessageForResult("103", "", ""));
        for (String id : new String[]{"100", "300", "400", "902", "7777"}) {
            assertEquals(id, "0,0,0", dispatch.dispatchMessageForResult(id, "", ""));
        }
        // 914 answers with app info JSON of exactly ten keys. AGEURL carries the same CPID and
        // APPID as the cp and ap parameters.
        JSONObject info = new JSONObject(dispatch.dispatchMessageForResult("914", "", ""));
        assertEquals("1001", info.getString("CPID"));
        assertEquals("2001", info.getString("APPID"));
        assertEquals("SNS Game", info.getString("GAMENAME"));
        assertTrue(info.getString("AGEURL").contains("age?cp=1001&ap=2001"));
        assertEquals(10, info.length());

        GlobalEntryHolder holder = GlobalEntryHolder.getInstance();
        SDKResponseEntry gatewayConfig = holder.getResponseCache();
        try {
            // A config with an empty CONF and a GameSet entry for 350 makes 350 answer 0, while
            // 904 still answers 1,0,0. The finally block puts the gateway config back.
            holder.cacheConfig(new SDKResponseEntry("{\"CONF\": {}, \"GameSet\": [{\"ID\": \"350\"}]}"));
            assertEquals("0", dispatch.dispatchMessageForResult("350", "", ""));
            assertEquals("1,0,0", dispatch.dispatchMessageForResult("904", "", ""));
        } finally {
            holder.cacheConfig(gatewayConfig);
        }
    }

    @Test
    public void logoComesInPiecesOf2000() throws Exception {
        String[] pieces = dispatch.dispatchMessageForArrayResult("915", "", "");
        String logo;
        try (InputStream in = app.getResources().openRawResource(R.raw.logo64)) {
            logo = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        // Ceiling division: a 4500-character logo gives (4500 + 1999) / 2000 = 3 pieces of 2000,
        // 2000 and 500 characters, and the joined pieces must equal the trimmed resource.
        assertEquals((logo.length() + 1999) / 2000, pieces.length);
        assertEquals(2000, pieces[0].length());
        assertEquals(logo, String.join("", pieces).trim());
    }

    @Test
    public void channel9606AnswersRecommendBySgAndLtp() throws Exception {
        setMetaData("channel", "9606");
        GlobalEntryHolder holder = GlobalEntryHolder.getInstance();
        PreConfigEntry pre = holder.getPreConfig();
        PropertiesUtils props = PropertiesUtils.getConfigProperty();
        try {
            // For channel 9606, 902 answers 1,0,0 with no pre-config. Either LTP 1 in the
            // pre-config or sg set to true turns the answer into 0,0,0.
            holder.cachePreConfig(null);
            assertEquals("1,0,0", dispatch.dispatchMessageForResult("902", "", ""));
            holder.cachePreConfig(new PreConfigEntry("{\"CONF\": {\"LTP\": 1}}"));
            assertEquals("0,0,0", dispatch.dispatchMessageForResult("902", "", ""));
            holder.cachePreConfig(null);
            props.setProperty("sg", "true");
            assertEquals("0,0,0", dispatch.dispatchMessageForResult("902", "", ""));
        } finally {
            // Sets sg to false and puts the saved pre-config back for later tests.
            props.setProperty("sg", "false");
            holder.cachePreConfig(pre);
        }
    }

    @Test
    public void sdkInitSendsCompanyNowAndInitSuccessOneSecondLater() {
        // 800 with an empty first message sends the company name at once and leaves isNewGame
        // false.
        GlobalEntryHolder.getInstance().setIsNewGame(false);
        dispatch.dispatchMessage("800", "", "");
        TestSupport.waitFor("the company name", () -> sent("SDKMessageHandler", "OnSdkMessage", "SNS Games"));
        assertFalse(GlobalEntryHolder.getInstance().isNewGame());
        // Idling the main looper for 990 ms is not enough for 801, and 10 ms more reaches its 1000
        // ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
        assertFalse(sent("SDKMessageHandler", "OnSdkMessage", "801"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(sent("SDKMessageHandler", "OnSdkMessage", "801"));

        UnityPlayer.SENT.clear();
        // A non-empty first message such as p1 marks a new game.
        dispatch.dispatchMessage("800", "p1", "");
        TestSupport.waitFor("the company name", () -> sent("SDKMessageHandler", "OnSdkMessage", "SNS Games"));
        assertTrue(GlobalEntryHolder.getInstance().isNewGame());
    }

    @Test
    public void ageGradeIconShowsAtGameSetPositionAndTapShowsNotice() {
        initSdk();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        dispatch.dispatchMessage("904", "", "");
        // The icon is added to the game activity's content view off the test thread, so the test
        // polls for it by its tag.
        TestSupport.waitFor("the icon", () -> content.findViewWithTag("age_grade_icon") != null);
        TextView icon = content.findViewWithTag("age_grade_icon");
        assertEquals("12+", icon.getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        int w = game.getResources().getDisplayMetrics().widthPixels;
        int h = game.getResources().getDisplayMetrics().heightPixels;
        // The margins place the icon 85% across and 10% down the free space. For example, a screen
        // width of 1080 and an icon width of 100 give (1080 - 100) * 85 / 100 = 833 under integer
        // division.
        assertEquals((w - params.width) * 85 / 100, params.leftMargin);
        assertEquals((h - params.height) * 10 / 100, params.topMargin);

        // Tapping the icon opens the age notice dialog, and 905 later removes the icon.
        icon.performClick();
        Dialog notice = waitForDialog("适龄提示");
        assertTrue(text(notice, R.id.sns_dialog_content).startsWith("适龄提示：本游戏适合12周岁"));

        dispatch.dispatchMessage("905", "", "");
        TestSupport.waitFor("the icon to go", () -> content.findViewWithTag("age_grade_icon") == null);
    }

    @Test
    public void documentsAndAboutDialogsShowTheStoredTexts() {
        initSdk();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // 909 and 910 open the privacy and user agreement dialogs with the texts that initSdk
        // stored, while a Unity activity is running.
        dispatch.dispatchMessage("909", "", "");
        assertTrue(text(waitForDialog("隐私政策"), R.id.sns_dialog_content).startsWith("Privacy policy"));
        dispatch.dispatchMessage("910", "", "");
        assertTrue(text(waitForDialog("用户协议"), R.id.sns_dialog_content).startsWith("User agreement"));

        dispatch.dispatchMessage("911", "", "");
        Dialog about = waitForDialog("关于");
        // The about text gives the game name, the company and the phone number, and its privacy
        // link opens the same privacy dialog.
        assertEquals("游戏名称:SNS Game\n公司名称:SNS Games\n客服电话:4000000000", text(about, R.id.sns_dialog_content));
        about.findViewById(R.id.sns_dialog_privacy).performClick();
        assertTrue(text(waitForDialog("隐私政策"), R.id.sns_dialog_content).startsWith("Privacy policy"));
    }

    @Test
    public void aboutLeavesOutThePhoneForCompany9489() throws Exception {
        // companyID 9489 in the meta-data drops the phone line from the about text.
        setMetaData("companyID", "9489");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        dispatch.dispatchMessage("911", "", "");
        assertFalse(text(waitForDialog("关于"), R.id.sns_dialog_content).contains("客服电话"));
    }

    @Test
    public void everyUnityFormReachesUnitySendMessage() {
        // The expected records below follow the call order. Two-argument calls use OnSdkMessage as
        // the method, one-argument and company calls go to SDKMessageHandler, and three arguments
        // are joined with commas.
        dispatch.sendMessageToUnity("Obj", "Func", "p");
        dispatch.sendMessageToUnity("ThreadGetState", "{}");
        dispatch.sendSimpleMessageToUnity("Obj", "p");
        dispatch.sendSimpleMessageToUnity("51");
        dispatch.sendSimpleMessageToUnity("51", "0", "show");
        dispatch.sendCompanyInfoToUnity("SNS Games");
        String[][] expected = {{"Obj", "Func", "p"}, {"ThreadGetState", "OnSdkMessage", "{}"}, {"Obj", "OnSdkMessage", "p"},
                {"SDKMessageHandler", "OnSdkMessage", "51"}, {"SDKMessageHandler", "OnSdkMessage", "51,0,show"},
                {"SDKMessageHandler", "OnSdkMessage", "SNS Games"}};
        assertArrayEquals(expected, UnityPlayer.SENT.toArray(new String[0][]));
    }
}
