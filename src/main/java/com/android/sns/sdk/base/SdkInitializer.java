/*
 * Runs SDK start-up and answers messages from the game engine. init caches device IDs, loads
 * plugins, and fetches keywords and the ad configuration over HTTP on worker tasks, reporting to
 * an InitCallback. onPluginsReady is sent only once both the ad configuration response and an
 * advert plugin callback have arrived, by whichever of the two finishes second. The configuration
 * response is cached in GlobalEntryHolder and passed to the advert and communication plugins, and
 * the nested receiver reads that cache to decide which messages it handles and what it returns.
 * The single instance comes from getInstance, and attachContext registers the receiver with
 * MessageDispatch.
 */
package com.android.sns.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;

import com.android.sns.sdk.http.HttpRequest;
import com.android.sns.sdk.http.RequestParams;
import com.android.sns.sdk.plugin.core.AdvertPlugin;
import com.android.sns.sdk.plugin.AdvertPluginManager;
import com.android.sns.sdk.plugin.core.CommPlugin;
import com.android.sns.sdk.plugin.PluginController;
import com.android.sns.sdk.plugin.PluginLoader;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.encrypt.Base64Util;
import com.android.sns.sdk.entry.GameSetEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.IBaseMessageEntry;
import com.android.sns.sdk.entry.NormalStringEntry;
import com.android.sns.sdk.entry.SDKResponseEntry;
import com.android.sns.sdk.msg.ICommunicateIDMessage;
import com.android.sns.sdk.msg.IMessageReceiver;
import com.android.sns.sdk.msg.MessageDelivery;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.msg.MessageTranslator;
import com.android.sns.sdk.task.HttpRequestTask;
import com.android.sns.sdk.task.callback.ResponseCallback;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.widget.agegrade.AgeGradeDialog;
import com.android.sns.sdk.ui.dialog.DialogClickListener;
import com.android.sns.sdk.ui.dialog.SnsDialog;
import com.android.sns.sdk.util.DeviceUtil;
import com.android.sns.sdk.util.JsonUtil;
import com.android.sns.sdk.util.OAIDHelper;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 管理SDK初始化
 */
public class SdkInitializer {

    private Context context;   //上下文
    private SdkMessageReceiver messageReceiver;
    /**
     * Set while an ad configuration request is in flight, and cleared in its response callback, so
     * ensureAdConfig does not start a duplicate request; volatile because the callback runs on a
     * task thread.
     */
    private volatile boolean initializing = false;
    private boolean responseReceived = false;    // 广告配置请求是否已返回，只有当插件初始化与广告配置请求同时完成，才会通知外部初始化完成
    private boolean pluginCallbackDone = false;  // 插件初始化回调是否已完成
    /**
     * Holds the advert plugin's result so that the configuration response path can report it if
     * that response arrives after the plugin callback.
     */
    private boolean pluginResult = false;
    private InitCallback initCallback;
    /**
     * Created on the first VISIBLE_GAME_AGE_GRADE_ICON message and reused afterwards; stays null
     * until then, so a hide request before any show does nothing.
     */
    private AgeGradeDialog ageGradeIcon;

    /**
     * 内部类初始化当前，由JVM之行
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call. While this line runs,
         * instance is still null, so the constructor's guard passes for this one construction.
         */
        private static volatile SdkInitializer instance = new SdkInitializer();
    }

    /***
     * 私有构造
     */
    private SdkInitializer() {
        // Any later construction, for example through reflection, sees the holder's instance
        // already set and throws.
        if (InstanceHolder.instance != null)
            throw new RuntimeException("class not allow new instance");
    }

    /***
     * 获取单例引用
     */
    public static SdkInitializer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 绑定Context，注册并初始化消息接收器
     */
    public void attachContext(Context context) {
        // 引用管理Unity与SDK消息派发接口
        messageReceiver = new SdkMessageReceiver();
        // A new receiver is created and registered on each call, and the context passed here is
        // stored as given, not converted to the application context.
        MessageDispatch.getInstance().registerReceiver(messageReceiver);
        this.context = context;
    }

    /**
     * Steps run in a fixed order: the stored context and callback must be set before cacheImei and
     * the HTTP requests read them, and the plugin loader's callback is installed before load() so
     * onLoaded can reach initPlugins.
     */
    public void init(Context context, InitCallback callback) {
        this.initCallback = callback;
        this.context = context.getApplicationContext();
        // load总动法律文件
        LegalDocManager.checkLegalDocs(this.context);
        // 缓存设备唯一标示
        cacheImei();
        // OAID lookup runs only when the config property "debug" equals "false", ignoring case; if
        // the property is missing or has any other value, no OAID is cached.
        if ("false".equalsIgnoreCase(PropertiesUtils.getConfigProperty().getProperty("debug")))
            OAIDHelper.initOAID(context, new OAIDHelper.IOaidUpdate() {
                @Override
                public void update(String oaid) {
                    cacheOaid(oaid);
                }
            });
        // 以回调方式加载插件
        PluginLoader.getInstance().setCallback(new PluginLoader.LoadCallback() {
            @Override
            public void onLoaded(String... pluginName) {
                // Plugin names reported by the loader are handed on, so plugin setup happens
                // whenever loading completes, independent of the HTTP requests started below.
                initPlugins(pluginName);
            }
        }).load();
        // 获取关键字
        fetchKeywords();
        // 请求广告配置
        requestAdConfig(false);
        // 设备信息单次处理
        saveDeviceInfoOnce();
    }

    private void initPlugins(String... pluginName) {
        // A null or empty name list means nothing was loaded, so no advert callback is installed
        // and onPluginsReady can never fire from this path.
        if (pluginName == null || pluginName.length <= 0) {
            return;
        }
        // 统一处理插件初始化结果
        for (String name : pluginName) {
            PluginController ctrl = PluginRegistry.getPlugin(name);
            Activity activity = SnsApplicationCtrl.getInstance().getActiveActivity();
            // A plugin is set up only if an activity is active at this moment; without one, its
            // advert callback is never attached.
            if (activity != null) {
                ctrl.initPluginActivity(activity);
                if (ctrl instanceof AdvertPlugin)
                    ((AdvertPlugin) ctrl).setCallback(new AdvertPlugin.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            // Records completion first. If the configuration response has already
                            // arrived, this callback is the later of the two and reports the
                            // plugin result; otherwise the response callback reports it later from
                            // pluginResult.
                            pluginCallbackDone = true;
                            pluginResult = success;
                            if (responseReceived && pluginCallbackDone)
                                initCallback.onPluginsReady(success);
                        }
                    });
            }
        }
    }


    private void cacheOaid(String oaid) {
        // Empty or null OAIDs are ignored, so an earlier stored value is not overwritten by a
        // failed lookup.
        if (StringUtil.isNotEmptyString(oaid)) {
            GlobalEntryHolder.getInstance().cacheID("oaid", oaid);
            SharedPreferenceUtil.saveID(context, "oaid", oaid);
        }
    }

    private void cacheImei() {
        // A stored IMEI is preferred. Only when it is empty is the device ID read and saved, and
        // in both cases the value ends up in the in-memory cache.
        String imei = SharedPreferenceUtil.getID(context, "imei");
        if (!StringUtil.isNotEmptyString(imei)) {
            imei = DeviceUtil.getDeviceID(context);
            SharedPreferenceUtil.saveID(context, "imei", imei);
        }
        GlobalEntryHolder.getInstance().cacheID("imei", imei);
    }

    /**
     * 设备信息只处理一次，处理后记录标记
     */
    private void saveDeviceInfoOnce() {
        // The boolean "rpdev" in the "imp" preferences acts as a once-only flag. After a
        // successful pass it stays true, so this block runs at most once per install unless the
        // preferences are cleared.
        if (!SharedPreferenceUtil.getBooleanValue(context, "imp", "rpdev")) {
            try {
                StringBuilder deviceInfo = new StringBuilder();
                deviceInfo.append(Build.MANUFACTURER).append("|").append(Build.BRAND).append("|").append(Build.MODEL)
                        .append("|").append(Settings.Secure.getString(context.getContentResolver(), "android_id"));
                deviceInfo.toString();
                SharedPreferenceUtil.saveBooleanValue(context, "imp", "rpdev", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取关键字
     */
    private void fetchKeywords() {
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Content-Encoding", GlobalConstants.HEADER_CONTENT_ENCODING);
        //请求关键字
        HttpRequest kwRequest = new HttpRequest(StringUtil.buildRequestURL("tallkey"), "POST");
        kwRequest.setHeaders(header);
        kwRequest.setBody(RequestParams.encodeParams(RequestParams.getTallkeyParams(this.context)));
        HttpRequestTask kwTask = new HttpRequestTask(kwRequest).with(new ResponseCallback<NormalStringEntry>() {
            @Override
            public void onResponse(NormalStringEntry responseEntry, ErrorCode errorCode) {
                // A null entry, or a message that does not parse as JSON, leaves the keyword cache
                // unchanged; otherwise the "keywords" array is cached.
                if (responseEntry != null) {
                    JSONObject dataJson = JsonUtil.createJsonObj(responseEntry.getMessage());
                    if (dataJson != null) {
                        GlobalEntryHolder.getInstance().cacheKeyword(JsonUtil.getJsonArray(dataJson, "keywords"));
                    }
                }
            }
        });
        SDKTaskManager.getInstance().executeWorkTask(kwTask);
    }

    /**
     * 初始化成功，延时1秒回调
     */
    public void scheduleInitSuccess() {
        // Sends SDK_INIT_SUCCESS after 1000 ms through the task manager instead of right away; it
        // is triggered from the receiver when an SDK_INIT message arrives.
        SDKTaskManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendInitSuccessToUnity(MessageTranslator.DefiniteMsg.SDK_INIT_SUCCESS.getMessageID());
            }
        }, 1000L);
    }

    /**
     * 通知unity3D初始化成功
     */
    private void sendInitSuccessToUnity(String unityMsgId) {
        MessageDispatch.getInstance().sendSimpleMessageToUnity(unityMsgId);
    }

    /**
     * 检查是否有预缓存的广告配置，没有则请求
     */
    public void ensureAdConfig() {
        // A cached configuration means a request has already succeeded, so the method returns
        // without locking.
        if (GlobalEntryHolder.getInstance().getResponseCache() != null)
            return;
        //double check
        synchronized (this) {
            // Checked again under the lock so concurrent callers start only one request. Because
            // the response clears the flag even on failure, a later call can retry while the cache
            // is still empty.
            if (!initializing) {
                initializing = true;
                // Passing true makes the response skip the InitCallback notifications, which
                // belong only to the request started by init.
                requestAdConfig(true);
            }
        }

    }

    /**
     * 请求网关，获取广告配置
     */
    private void requestAdConfig(boolean extra) {
        // Covers calls from ensureAdConfig made before init has stored a context, falling back to
        // the application context.
        if (this.context == null)
            this.context = SnsApplicationCtrl.getInstance().getApplicationContext();
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Content-Encoding", GlobalConstants.HEADER_CONTENT_ENCODING);
        //请求广告配置
        HttpRequest req = new HttpRequest(StringUtil.buildRequestURL("adconf"), "POST");
        req.setHeaders(header);
        req.setBody(RequestParams.encodeParams(RequestParams.getAdConfParams(context)));
        // Set here as well, so the request started by init also stops ensureAdConfig from sending
        // a second one while it is pending.
        initializing = true;
        HttpRequestTask task = new HttpRequestTask(req).with(new ResponseCallback<SDKResponseEntry>() {
            @Override
            public void onResponse(SDKResponseEntry responseEntry, ErrorCode errorCode) {
                if (responseEntry != null) {
                    Log.e("aaaa", responseEntry.source);
                }
                initializing = false;        //请求结束
                // Marked as received even when the entry is null, so a failed request still lets
                // the plugin callback report readiness.
                responseReceived = true;    // 请求响应
                boolean isOK = false;
                if (responseEntry != null) {
                    // Only a non-null entry counts as success: it is cached first, and then both
                    // plugins are configured from that cache.
                    GlobalEntryHolder.getInstance().setSdkInitDone(true);
                    isOK = true;
                    GlobalEntryHolder.getInstance().cacheConfig(responseEntry);
                    // 广告配置分发给广告和通讯两个插件
                    applyResponseToAdPlugin();
                    applyResponseToCommPlugin();
                }
                // Extra requests from ensureAdConfig stop here, after updating the cache and
                // plugins but without calling InitCallback.
                if (extra) {
                    return;
                }
                if (initCallback != null) {
                    initCallback.onAdConfigReady(isOK);
                }
                // If the plugin callback has already arrived, this response is the later event and
                // reports the saved plugin result.
                if (responseReceived && pluginCallbackDone) {
                    initCallback.onPluginsReady(pluginResult);
                }
            }
        });
        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    /***
     * 进行广告配置
     */
    private void applyResponseToAdPlugin() {
        // Both apply methods read the configuration from the global cache just filled by the
        // response callback, so they must run after cacheConfig.
        AdvertPluginManager ctrl = (AdvertPluginManager) PluginRegistry.getPlugin(PluginRegistry.ADVERT);
        ctrl.initAdvertCtrl(GlobalEntryHolder.getInstance().getResponseCache());
    }

    private void applyResponseToCommPlugin() {
        CommPlugin plugin = (CommPlugin) PluginRegistry.getPlugin(PluginRegistry.COMMUNICATE);
        plugin.initAdvertCtrl(GlobalEntryHolder.getInstance().getResponseCache());
    }

    /**
     * onAdConfigReady is called at most once per init, with whether the configuration request
     * returned an entry; onPluginsReady is sent by whichever of the two completions is last.
     */
    public interface InitCallback {
        void onPluginsReady(boolean success); // 插件初始化结果

        void onAdConfigReady(boolean success); // 广告配置请求结果
    }


    private void showAboutDialog(final Activity activity) {
        // Building and showing the dialog is posted to the UI thread. The dialog itself is
        // attached to the game activity, not to the activity passed in.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder aboutSb = new StringBuilder();
                aboutSb.append("游戏名称:").append(PackageUtil.getAppName(activity.getApplicationContext())).append("\n");
                // The company name is stored encoded in Constants and decoded at display time; the
                // same decode is used for the SDK_INIT reply.
                String companyname = Base64Util.decode(Constants.COMPANY_NAME);
                aboutSb.append("公司名称:").append(companyname).append("\n");
                // The customer service line is added unless the companyID meta-data equals one
                // fixed value.
                if (!PackageUtil.getMetaData(activity.getApplicationContext(), "companyID").equalsIgnoreCase("9489")) {
                    aboutSb.append("客服电话:4000000000");
                }
                SnsDialog.Builder dialogB = new SnsDialog.Builder();
                dialogB.setListener(new DialogClickListener() {
                    @Override
                    public void onClickDetail(String content) {
                        super.onClickDetail(content);
                        // Clicking a detail entry in the About dialog opens the same disk-backed
                        // detail view used for the privacy and protocol messages.
                        showDetailDialog(content);
                    }
                });
                dialogB.setTitle("关于").setContent(aboutSb.toString()).obtainAboutDialog(SnsApplicationCtrl.getInstance().getGameActivity()).show();
            }
        });
    }

    private void showDetailDialog(String contentType) {
        // contentType selects the document shown; receiveMsg passes "privacy" or "proto".
        SnsDialog.showDetailFromDisk(SnsApplicationCtrl.getInstance().getGameActivity(), contentType);
    }

    /**
     * 让Unity3D获取图片
     */
    private String[] getLogoUrlArray() {
        return readLogoChunks();
    }

    private String[] readLogoChunks() {
        try {
            // Reads the raw resource named "logo64" as UTF-8 text and splits it into chunks of
            // 2000 characters. Any failure, such as a missing resource, returns null instead of an
            // array.
            InputStream inputStream = context.getResources().openRawResource(ResIdentify.getRawIdentify(context, "logo64"));
            String logoContent = readStreamToString(inputStream);
            inputStream.close();
            return splitString(logoContent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字符串拆分
     */
    private String[] splitString(String content, int length) {
        // Content no longer than length comes back as one element. For example, 4500 characters
        // with length 2000 give size (4500+1999)/2000 = 3 chunks: [0,2000), [2000,4000) and
        // [4000,4500).
        int contentLen = content.length();
        if (contentLen <= length)
            return new String[]{content};
        if (content == null || content.equals("")) return null;
        if (length <= 0) return null;
        int size = (content.length() + length - 1) / length;
        String[] splitString = new String[size];
        for (int i = 0; i < size; i++) {
            // Only the last chunk takes the remainder through substring(start), so it may be
            // shorter than length.
            if (i < size - 1) {
                splitString[i] = content.substring(i * length, (i + 1) * length);
            } else {
                splitString[i] = content.substring(i * length);
            }
        }
        return splitString;
    }

    /**
     * 读取返回的流
     */
    private String readStreamToString(InputStream in) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Each line gets "\n" appended after it, so the result always ends with a newline and
            // any original line endings come out as "\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String buildAppInfoJson() {
        // The names and content arrays are matched by position, so a key added to one needs its
        // value at the same index in the other.
        String[] name = {"CPID", "APPID", "GAMENAME", "ZZQR", "RZDJNum", "CBDW", "SPWH", "CBWH", "AGEURL", "LOGOURL"};
        String[] content = {
                PackageUtil.getMetaData(context, "companyID"),
                PackageUtil.getMetaData(context, "appID"),
                PackageUtil.getAppName(context),
                Constants.COPYRIGHT,
                Constants.REGISTRATION,
                Constants.PUBLISHER,
                Constants.APPROVE,
                Constants.PUBLICATION,
                StringUtil.buildAgeUrl(context),
                Constants.LOGO_URL
        };
        final JSONObject newJson = JsonUtil.createNewJson(name, content);
        // Returns an empty string rather than null when the JSON cannot be built, so
        // callbackResult always passes a string to the caller.
        if (newJson != null)
            return newJson.toString();
        return "";
    }

    /**
     * Answers game engine messages through MessageDispatch. Sync queries go to callbackResult and
     * callbackArrayResult, and async deliveries to receiveMsg, and each of them gates on
     * canHandleMessage first.
     */
    private class SdkMessageReceiver implements IMessageReceiver {
        /***
         * 判断是否可以处理消息
         *
         * @param msg the message
         * @return return true if can handle to it , otherwise return false
         */
        @Override
        public boolean canHandleMessage(ICommunicateIDMessage msg) {
            if (msg == null)
                return false;
            String originMsgId = msg.getMessageID();
            SDKResponseEntry globalEntryCache = GlobalEntryHolder.getInstance().getResponseCache();
            // With a cached configuration, an ID that maps to a GameSetEntry is accepted, and an
            // ID with no entry is accepted only if its numeric form is a skippable code; otherwise
            // the definite-message list below decides.
            if (globalEntryCache != null) {
                IBaseMessageEntry msgEntry = globalEntryCache.getMessageEntry(originMsgId);
                if (msgEntry instanceof GameSetEntry) {
                    return true;
                } else {
                    if (msgEntry == null && isSkippableCode(msg.asMessageIDToInt())) {
                        return true;
                    }
                }
            }
            if (MessageTranslator.isDefiniteMsg(originMsgId)) {
                MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(originMsgId);
                switch (definiteMsg) {
                    case CUSTOMER_SERVICE:
                    case COMPENSATE_ORDER:
                    case CONVERT_CODE:
                    case PRIVACY_POLICY_CHECK_CTRL:
                    case VISIBLE_GAME_AGE_GRADE_ICON:
                    case INVISIBLE_GAME_AGE_GRADE_ICON:
                    case TOAST_PRIVACY_POLICY:
                    case TOAST_PROTO_POLICY:
                    case TOAST_ABOUT_INFO:
                    case SDK_INIT:
                    case POST_GAME_POINT:
                    case GET_CHANNEL_ID:
                    case GET_APP_COMPANY_ID:
                    case GET_LOGO_URL_ARRAY:
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }


        /**
         * Callback with gain result from caller module
         */
        @Override
        public String callbackResult(ICommunicateIDMessage msg) {
            // The visible age-grade icon query is answered with "1,0,0" before any other check,
            // even when no configuration is cached.
            if (msg.getMessageID().equalsIgnoreCase(MessageTranslator.DefiniteMsg.VISIBLE_GAME_AGE_GRADE_ICON.getMessageID())) {
                return "1,0,0";
            }
            // A channel-specific recommend flag, when present, wins over the cached configuration;
            // a null or empty flag falls through.
            String flag = getRecommendFlag(context, msg);
            if (StringUtil.isNotEmptyString(flag)) {
                return flag;
            }
            if (!canHandleMessage(msg))
                return "";
            String originMsgId = msg.getMessageID();
            IBaseMessageEntry entry = null;
            if (GlobalEntryHolder.getInstance().getResponseCache() != null) {
                entry = GlobalEntryHolder.getInstance().getResponseCache().getMessageEntry(originMsgId);
            }
            // A configured GameSetEntry supplies its own reply string; an unconfigured skippable
            // code is answered with "0,0,0".
            if (entry instanceof GameSetEntry) {
                return entry.callbackInfo();
            } else {
                if (entry == null && isSkippableCode(msg.asMessageIDToInt()))
                    return "0,0,0";
            }
            if (MessageTranslator.isDefiniteMsg(originMsgId)) {
                MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(originMsgId);
                // Of the definite messages, only GET_APP_COMPANY_ID has a string reply here; the
                // others accepted by canHandleMessage return an empty string.
                switch (definiteMsg) {
                    case GET_APP_COMPANY_ID:
                        return buildAppInfoJson();
                    default:
                        return "";
                }
            }
            return "";
        }

        /**
         * 获取数组字符串
         */
        @Override
        public String[] callbackArrayResult(ICommunicateIDMessage msg) {
            if (!canHandleMessage(msg))
                return new String[]{};
            String originMsgId = msg.getMessageID();
            if (MessageTranslator.isDefiniteMsg(originMsgId)) {
                MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(originMsgId);
                if (MessageTranslator.DefiniteMsg.GET_LOGO_URL_ARRAY == definiteMsg) {
                    // Only GET_LOGO_URL_ARRAY yields data, and it may be null if reading the logo
                    // resource failed; every other message gets an empty array.
                    return getLogoUrlArray();
                }
            }
            return new String[]{};
        }

        /**
         * receive the delivery
         */
        @Override
        public void receiveMsg(MessageDelivery delivery) {
            if (delivery == null || delivery.getMessage() == null)
                return;
            // Messages this receiver does not handle are disbanded instead of being left pending.
            if (!canHandleMessage(delivery.getMessage())) {
                delivery.disband();
                return;
            }
            // Locks on the delivery object so that two threads cannot process the same delivery at
            // once.
            synchronized (delivery) {
                String originMsgId = delivery.getMessage().getMessageID();
                if (MessageTranslator.isDefiniteMsg(originMsgId)) {
                    MessageTranslator.DefiniteMsg definiteMsg = MessageTranslator.getDefiniteMsg(originMsgId);
                    switch (definiteMsg) {
                        case VISIBLE_GAME_AGE_GRADE_ICON:
                            if (ageGradeIcon == null) {
                                // The age shown on the icon comes from the "age" value in the
                                // "imp" preferences, and is 12 if it was never stored.
                                int age = SharedPreferenceUtil.getIntValue(context, "imp", "age", 12);
                                ageGradeIcon = new AgeGradeDialog(SnsApplicationCtrl.getInstance().getGameActivity(), age);
                            }
                            SDKResponseEntry responseEntry = GlobalEntryHolder.getInstance().getResponseCache();
                            if (responseEntry != null) {
                                // The icon is given the GameSetEntry for this message ID when a
                                // configuration is cached, and null otherwise.
                                GameSetEntry gameSetEntry = responseEntry.getGameSetEntry(delivery.getMessage().getMessageID());
                                ageGradeIcon.show(SnsApplicationCtrl.getInstance().getGameActivity(), gameSetEntry);
                            } else {
                                ageGradeIcon.show(SnsApplicationCtrl.getInstance().getGameActivity(), null);
                            }
                            break;
                        case INVISIBLE_GAME_AGE_GRADE_ICON:
                            if (ageGradeIcon != null) {
                                ageGradeIcon.hide(SnsApplicationCtrl.getInstance().getGameActivity());
                            }
                            break;
                        case TOAST_PRIVACY_POLICY:
                            showDetailDialog("privacy");
                            break;
                        case TOAST_PROTO_POLICY:
                            showDetailDialog("proto");
                            break;
                        case TOAST_ABOUT_INFO:
                            showAboutDialog(SnsApplicationCtrl.getInstance().getGameActivity());
                            break;
                        case SDK_INIT:
                            // Scheduling the delayed success message comes first, so the game gets
                            // SDK_INIT_SUCCESS about a second later whatever the bundle holds.
                            scheduleInitSuccess();
                            Bundle extraBundle = delivery.getMessage().getBundleExtra();
                            if (extraBundle != null) {
                                // 带GameMSG1的视为新游戏
                                String pId = extraBundle.getString("GameMSG1");
                                // A non-empty "GameMSG1" extra marks the session as a new game in
                                // the global holder; the flag is only ever set to true here.
                                if (StringUtil.isNotEmptyString(pId)) {
                                    GlobalEntryHolder.getInstance().setIsNewGame(true);
                                }
                            }
                            String companyName = Base64Util.decode(Constants.COMPANY_NAME);
                            MessageDispatch.getInstance().sendCompanyInfoToUnity(companyName);
                            break;
                        case POST_GAME_POINT:
                            Bundle bundle = delivery.getMessage().getBundleExtra();
                            if (bundle != null) {
                                String orderId = bundle.getString("GameMSG1");
                                StringUtil.isNotEmptyString(orderId);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    /**
     * True for codes 300 through 400 inclusive and for 100, 902 and 904; for example 350 and 902
     * qualify, 299 and 401 do not.
     */
    private boolean isSkippableCode(int code) {
        return (code >= 300 && code <= 400)
                || code == 100 || code == 902 || code == 904;
    }

    /**
     * Returns null unless the app is on one target channel and the message is MORE_RECOMMEND_GAME,
     * so for every other case the caller falls through to its usual handling.
     */
    public static String getRecommendFlag(Context ct, ICommunicateIDMessage msg) {
        if ((PackageUtil.isTargetChannel(ct, "9606") &&
                msg.getMessageID().equalsIgnoreCase(MessageTranslator.DefiniteMsg.MORE_RECOMMEND_GAME.getMessageID()))) {
            PropertiesUtils properties = PropertiesUtils.getConfigProperty();
            // Recommendation is switched off ("0,0,0") when the config property "sg" is "true" or
            // third-party login mode equals 1; otherwise it returns "1,0,0".
            if ((properties != null && "true".equals(properties.getProperty("sg")))
                    || GlobalEntryHolder.getInstance().useThirdLogin() == 1)
                return "0,0,0";
            return "1,0,0";
        }
        return null;
    }
}
