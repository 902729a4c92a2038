/*
 * Singleton for the whole process that sets up the SDK when the application is created and then
 * follows every activity through Application.ActivityLifecycleCallbacks. onApplicationCreate must
 * run first, because it stores the Application and its context. The lifecycle callbacks,
 * preference helpers and process checks all read those later. Each lifecycle event updates shared
 * state (the activities list, topActivity, gameActivity, screenBlocked) and applies full-screen
 * and orientation rules. It is then forwarded to subscribers registered under the activity's class
 * name, then to those under "subAll". The class also requests the remote pre-config and
 * initializes plugins for the application and for the Unity activity.
 */
package com.android.sns.sdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.sns.sdk.http.HttpRequest;
import com.android.sns.sdk.plugin.PluginController;
import com.android.sns.sdk.plugin.PluginLoader;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreConfigEntry;
import com.android.sns.sdk.msg.MessageDispatch;
import com.android.sns.sdk.msg.MessageTranslator;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.task.HttpRequestTask;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.task.callback.ResponseCallback;
import com.android.sns.sdk.util.LibraryLoader;
import com.android.sns.sdk.util.NetworkUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StringUtil;
import com.android.sns.sdk.util.TimerUtil;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnsApplicationCtrl {

    /**
     * Set in onApplicationCreate; it is null before that, so methods that use it must not run
     * earlier.
     */
    private Application application = null;

    /**
     * The last created activity whose class matches the Unity activity name; used to set up plugin
     * activities and as the fallback in getActiveActivity.
     */
    private Activity gameActivity;
    /**
     * The most recently created or resumed activity; cleared when that activity is destroyed.
     */
    private Activity topActivity;
    private Context appContext;

    /**
     * Activities in creation order, added on create and removed on destroy; copy-on-write, so
     * loops over it see a snapshot even while entries are added or removed.
     */
    private CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Keyed by an activity's class name or by "subAll"; created lazily on the first subscription.
     */
    private ArrayMap<String, CopyOnWriteArrayList<GameLifecycleSubscriber>> subscribers;

    /**
     * Set to true when the Unity activity stops and no foreground process of this app is found;
     * reset when that activity starts again.
     */
    private boolean screenBlocked = false;

    public interface PreConfigCallback {
        void onPreConfigLoaded(PreConfigEntry entry);
    }

    public void preloadConfig(Context context, final PreConfigCallback callback) {
        String url = StringUtil.buildPreloadUrl(context, NetworkUtil.getVPNTag(context));
        HttpRequest request = new HttpRequest(url, "GET");
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Content-Encoding", GlobalConstants.HEADER_CONTENT_ENCODING);
        request.setHeaders(headers);
        request.setEncrypted(true);
        HttpRequestTask task = new HttpRequestTask(request).with(new ResponseCallback<PreConfigEntry>() {
            @Override
            public void onResponse(PreConfigEntry preConfigEntry, ErrorCode errorCode) {
                // The entry is cached only when it carries a pre-config, but the callback is
                // called in every case, possibly with null. The callback is called without a null
                // check, so callers must pass one.
                if (preConfigEntry != null && preConfigEntry.getPreConfig() != null) {
                    GlobalEntryHolder.getInstance().cachePreConfig(preConfigEntry);
                }
                callback.onPreConfigLoaded(preConfigEntry);
            }
        });
        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    private static class InstanceHolder {
        private static final SnsApplicationCtrl INSTANCE = new SnsApplicationCtrl();
    }

    public static final SnsApplicationCtrl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SnsApplicationCtrl() {
        if (null != InstanceHolder.INSTANCE) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    /**
     * Looks up the running process whose pid matches this one and compares its name with the
     * package name; if no entry matches, the name stays empty and the result is false.
     */
    private static boolean isMainProcess(Application application) {
        String packName = application.getApplicationContext().getPackageName();
        ActivityManager am = (ActivityManager) application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = "";
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                mainProcessName = info.processName;
            }
        }
        return mainProcessName.equals(packName);
    }

    public void attachBaseContext(Context context) {

    }

    public void onApplicationCreate(Application app) {
        Log.w("SnsApplicationCtrl", "application create..." + isMainProcess(app));
        application = app;
        appContext = application.getApplicationContext();
        LibraryLoader.loadLibrary("native2-lib");
        // The server URL is chosen before the process check below, so every process picks one, not
        // only the main process.
        pickServerUrl();

        //判断是否已取得用户授权
        if (SharedPreferenceUtil.getBooleanValue(getApplicationContext(), "imp", "confirm")) {
            Log.w("SnsApplicationCtrl", "application has authorize check is main process...");
            // With the "confirm" flag set, other processes stop here; without it they skip the
            // block below anyway, so in both cases only the main process initializes.
            if (!isMainProcess(app)) {
                return;
            }
        }

        if (isMainProcess(app)) {
            // Order matters here. Properties are loaded before any activity can reach
            // forceOrientation. checkNewDay must set TimerUtil.isNewDay before
            // clearCachedPreferences reads it. registerLifecycleCallbacks needs the application
            // field set above.
            PropertiesUtils.getConfigProperty().loadFromAssets();
            ensureUuid();
            activities.clear();
            recordFirstInstall();
            checkNewDay();
            recordLaunchCount();
            registerLifecycleCallbacks();
            clearCachedPreferences();
            CrashHandler.getInstance().install(appContext);
            registerPluginListeners();
            SdkInitializer.getInstance().attachContext(appContext);
            // When Constants.DECOMPOSE is set, registerDecomposeApplication on that class is
            // invoked by reflection with the Application.
            if (Constants.DECOMPOSE) {
                ReflectHelper.Static.invokeMethod("com.android.sns.sdk.decompose.SNSGameApi",
                        "registerDecomposeApplication", new Class[]{Application.class}, app);
            }
        }
    }

    private void registerPluginListeners() {

        // The listener is set before load() so that the plugin names the loader reports reach
        // initPluginApplications.
        PluginLoader.getInstance()
                .setListener(new PluginLoader.OnPluginsLoadedListener() {
                    @Override
                    public void onPluginsLoaded(String... pluginArr) {
                        initPluginApplications(pluginArr);
                    }
                }).load();
    }

    private void initPluginApplications(String... pluginArr) {
        // A null or empty name array does nothing; names with no registered controller are
        // skipped.
        if (pluginArr != null && pluginArr.length > 0) {
            for (String pl : pluginArr) {
                PluginController pc = PluginRegistry.getPlugin(pl);
                if (pc != null) {
                    pc.initPluginApplication(application);
                }
            }
        }

    }

    private void initPluginActivities() {
        // The four fixed plugin slots are tried in order, and slots with no registered controller
        // are skipped. Called from onActivityCreated after gameActivity has been set.
        String[] plugins = {PluginRegistry.FIRST_PLUGIN
                , PluginRegistry.SECOND_PLUGIN
                , PluginRegistry.THIRD_PLUGIN
                , PluginRegistry.FOURTH_PLUGIN};

        for (String pl : plugins) {
            PluginController pc = PluginRegistry.getPlugin(pl);
            if (pc != null) {
                pc.initPluginActivity(gameActivity);
            }
        }
    }

    private void registerLifecycleCallbacks() {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                dispatchActivityStopped(activity);
                if (isUnityActivity(activity)) {
                    // Checked after subscribers have seen the stop: if no foreground process
                    // carries this app's name, the game is marked as blocked.
                    screenBlocked = !isGameInForeground();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatchActivityStarted(activity);
                if (isUnityActivity(activity)) {
                    // Every start of the Unity activity sends the return-to-game message to Unity,
                    // whether or not screenBlocked was set.
                    MessageDispatch.getInstance().sendSimpleMessageToUnity(MessageTranslator.DefiniteMsg.SCREEN_REST_RETURN_GAME.getMessageID());
                    if (screenBlocked) {
                        screenBlocked = false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle args) {
                dispatchSaveInstanceState(activity, args);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming any activity makes it the top one, so going back to an earlier activity
                // updates topActivity.
                if (activity != topActivity) {
                    topActivity = activity;
                }

                if (isUnityActivity(activity)) {
                    forceOrientation(activity);
                }

                // Full screen is applied on each resume as well as on create.
                applyFullScreen(activity);

                dispatchActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatchActivityPaused(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The activity is removed before dispatch, so subscribers told of its destruction
                // no longer find it in the list.
                activities.remove(activity);
                if (activity == topActivity) {
                    topActivity = null;
                }
                dispatchActivityDestroyed(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle args) {
                // State is updated first. For the Unity activity, orientation, gameActivity and
                // plugin activities are also set up before subscribers receive onActivityCreated.
                activities.add(activity);
                topActivity = activity;
                applyFullScreen(activity);
                if (isUnityActivity(activity)) {
                    forceOrientation(activity);
                    gameActivity = activity;
                    initPluginActivities();
                }
                dispatchActivityCreated(activity, args);
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private void applyFullScreen(Activity activity) {
        // Immersive sticky mode hides the status and navigation bars. The layout flags size the
        // content as if those bars were absent.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // On Android P and later, the window also extends into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    private void recordFirstInstall() {
        // A stored 0 means no first-install time yet, so the current time is saved once and later
        // launches leave it unchanged.
        long firstInstallTime = SharedPreferenceUtil.getLongValue(getApplicationContext(), "imp", "fi", 0);
        if (firstInstallTime == 0) {
            SharedPreferenceUtil.saveLongValue(getApplicationContext(), "imp", "fi", System.currentTimeMillis());
        }
    }

    private void checkNewDay() {
        // TimerUtil.isNewDay is a shared static flag that clearCachedPreferences reads later in
        // the same startup.
        if (TimerUtil.isSameDay(application)) {
            TimerUtil.isNewDay = false;
        } else {
            SharedPreferenceUtil.saveLastActiveDate(application);
            TimerUtil.isNewDay = true;
        }
    }

    private void recordLaunchCount() {
        // A missing counter reads 0, so the first launch stores 1 and the fifth stores 5.
        int currentLaunchCount = SharedPreferenceUtil.getIntValue(appContext, "imp", "aalt", 0);
        SharedPreferenceUtil.saveIntValue(appContext, "imp", "aalt", (currentLaunchCount + 1));
        GlobalEntryHolder.getInstance().saveLaunchTime();
    }

    private void clearCachedPreferences() {
        // The three preference files are cleared only when checkNewDay has flagged a new day;
        // otherwise they are kept.
        if (TimerUtil.isNewDay) {
            SharedPreferenceUtil.clear(application, "pcsp");
            SharedPreferenceUtil.clear(application, "icp");
            SharedPreferenceUtil.clear(application, "baw");
        }
    }

    // picks one of the first three server URLs at random
    private void pickServerUrl() {
        Random random = new Random(System.currentTimeMillis());
        int randomNumber = random.nextInt(10000);
        // randomNumber % 3 maps 0..9999 to indices 0..2: 3334 values give 0, 3333 give 1 and 3333
        // give 2. For example, 7 gives index 1. SERVER_URLS needs at least three entries.
        GlobalConstants.FIX_SERVER_URL = GlobalConstants.SERVER_URLS[(randomNumber % 3)];
    }

    /**
     * Subscribers under "subAll" receive the events of every activity.
     */
    public void subscribeGameLifecycle(GameLifecycleSubscriber subscriber) {
        subscribeGameLifecycle("subAll", subscriber);
    }

    public void unsubscribeGameLifecycle(GameLifecycleSubscriber subscriber) {
        unsubscribeGameLifecycle("subAll", subscriber);
    }

    /**
     * Passing an activity's fully qualified class name as subKey limits events to that activity. A
     * subscriber already in the list is not added twice, and put stores the list so that a newly
     * created one is kept.
     */
    public void subscribeGameLifecycle(String subKey, GameLifecycleSubscriber subscriber) {
        if (null == subscribers) {
            subscribers = new ArrayMap<>();
        }

        if (null != subscribers) {
            CopyOnWriteArrayList<GameLifecycleSubscriber> subs = subscribers.get(subKey);
            if (null == subs) {
                subs = new CopyOnWriteArrayList<>();
            }
            if (!subs.contains(subscriber)) subs.add(subscriber);
            subscribers.put(subKey, subs);
        }
    }

    public void unsubscribeGameLifecycle(String subKey, GameLifecycleSubscriber subscriber) {
        // Empty keys, unknown keys and subscribers not in the list are ignored.
        if (StringUtil.isNotEmptyString(subKey) && null != subscribers && subscribers.containsKey(subKey)) {
            CopyOnWriteArrayList<GameLifecycleSubscriber> subs = subscribers.get(subKey);
            if (null != subs && subs.contains(subscriber)) {
                subs.remove(subscriber);
            }
        }
    }

    private CopyOnWriteArrayList<GameLifecycleSubscriber> getSubscribers(String key) {
        if (StringUtil.isNotEmptyString(key) && null != subscribers && subscribers.containsKey(key)) {
            return subscribers.get(key);
        }
        return null;
    }

    /**
     * The key is the fully qualified class name from the component name; a null activity or
     * component yields null, which the notify methods skip.
     */
    private CopyOnWriteArrayList<GameLifecycleSubscriber> getActivitySubscribers(Activity activity) {
        if (null != activity) {
            if (null != activity.getComponentName()) {
                String className = activity.getComponentName().getClassName();
                return getSubscribers(className);
            }
        }
        return null;
    }

    private boolean isUnityActivity(Activity activity) {
        // The class name comparison ignores case.
        return activity != null && activity.getComponentName() != null
                && GlobalConstants.UNITY_ACTIVITY_NAME.equalsIgnoreCase(activity.getComponentName().getClassName());
    }

    /**
     * Class-specific subscribers are notified before the "subAll" ones; every dispatch method
     * below keeps this order.
     */
    private void dispatchActivityCreated(Activity activity, Bundle args) {
        notifyActivityCreated(activity, args, getActivitySubscribers(activity));
        notifyActivityCreated(activity, args, getSubscribers("subAll"));
    }

    private void dispatchActivityPaused(Activity activity) {
        notifyActivityPaused(activity, getActivitySubscribers(activity));
        notifyActivityPaused(activity, getSubscribers("subAll"));
    }

    private void dispatchActivityStarted(Activity activity) {
        notifyActivityStarted(activity, getActivitySubscribers(activity));
        notifyActivityStarted(activity, getSubscribers("subAll"));
    }

    private void dispatchActivityDestroyed(Activity activity) {
        notifyActivityDestroyed(activity, getActivitySubscribers(activity));
        notifyActivityDestroyed(activity, getSubscribers("subAll"));
    }

    private void dispatchActivityStopped(Activity activity) {
        notifyActivityStopped(activity, getActivitySubscribers(activity));
        notifyActivityStopped(activity, getSubscribers("subAll"));
    }

    private void dispatchActivityResumed(Activity activity) {
        notifyActivityResumed(activity, getActivitySubscribers(activity));
        notifyActivityResumed(activity, getSubscribers("subAll"));
    }

    private void dispatchSaveInstanceState(Activity activity, Bundle args) {
        notifySaveInstanceState(activity, args, getActivitySubscribers(activity));
        notifySaveInstanceState(activity, args, getSubscribers("subAll"));
    }

    private void notifySaveInstanceState(Activity activity, Bundle args, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            // Null entries are skipped. The loop runs over a snapshot, so a subscriber may
            // unsubscribe during its own callback.
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivitySaveInstanceState(activity, args);
                }
            }
        }
    }

    private void notifyActivityStopped(Activity activity, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityStopped(activity);
                }
            }
        }
    }

    private void notifyActivityPaused(Activity activity, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityPaused(activity);
                }
            }
        }
    }

    private void notifyActivityStarted(Activity activity, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityStarted(activity);
                }
            }
        }
    }

    private void notifyActivityResumed(Activity activity, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityResumed(activity);
                }
            }
        }
    }

    private void notifyActivityDestroyed(Activity activity, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityDestroyed(activity);
                }
            }
        }
    }

    private void notifyActivityCreated(Activity activity, Bundle args, CopyOnWriteArrayList<GameLifecycleSubscriber> subs) {
        if (null != subs) {
            for (GameLifecycleSubscriber sub : subs) {
                if (null != sub) {
                    sub.onActivityCreated(activity, args);
                }
            }
        }
    }

    public Activity getActiveActivity() {
        if (activities != null && activities.size() > 0) {
            // Returns the earliest tracked activity if it is not destroyed, otherwise
            // gameActivity, which may itself be null; an empty list gives null.
            Activity a = activities.get(0);
            return (null != a && !a.isDestroyed()) ? a : gameActivity;
        }
        return null;
    }

    public Application getSnsApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    private boolean isGameInForeground() {
        // Returns true only if a process at foreground importance has the same name as this app's
        // process.
        ActivityManager tasksManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = tasksManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (processInfo.processName.equals(application.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void ensureUuid() {
        String uuid = SharedPreferenceUtil.getID(application, "uuid");
        // A stored id is reused only if it is non-empty and starts with "YYDS". Otherwise a new id
        // is built from the prefix and a random UUID with its four dashes removed: 4 + 32 = 36
        // characters. The new id is cached and saved.
        if (StringUtil.isNotEmptyString(uuid) && uuid.startsWith("YYDS")) {
            GlobalEntryHolder.getInstance().cacheID("uuid", uuid);
        } else {
            uuid = "YYDS" + UUID.randomUUID().toString().trim().replace("-", "");
            GlobalEntryHolder.getInstance().cacheID("uuid", uuid);
            SharedPreferenceUtil.saveID(application, "uuid", uuid);
        }
    }

    private void forceOrientation(Activity activity) {
        // The "ori" property selects landscape or portrait, ignoring case; any other or missing
        // value leaves the activity's orientation unchanged. The properties are loaded in
        // onApplicationCreate.
        PropertiesUtils props = PropertiesUtils.getConfigProperty();
        if (props != null) {
            String ori = props.getProperty("ori");
            if ("landscape".equalsIgnoreCase(ori)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if ("portrait".equalsIgnoreCase(ori)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public void setRestScreenBlock(boolean block) {
    }

    public void exitApp() {
        // Each tracked activity is asked to finish; entries leave the list later through
        // onActivityDestroyed, not in this loop.
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                activities.get(i).finish();
            }
        }
    }
}
