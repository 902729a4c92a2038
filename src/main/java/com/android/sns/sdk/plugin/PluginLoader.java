/*
 * A singleton that loads the ad and analytics controls and reports which ones loaded. The callback
 * and listener are one-shot: load takes both and clears them, so each must be set again before the
 * next load to hear it.
 */
package com.android.sns.sdk.plugin;

import java.util.ArrayList;

/**
 * Loads the plugin controls, then tells the callback and the listener set before load() the names
 * of the plugins that loaded. Each is told once, for the load() that follows its setting.
 */
public final class PluginLoader {

    private LoadCallback callback;
    private OnPluginsLoadedListener listener;

    private static class InstanceHolder {
        private static final PluginLoader instance = new PluginLoader();
    }

    public static PluginLoader getInstance() {
        return InstanceHolder.instance;
    }

    private PluginLoader() {
    }

    public synchronized PluginLoader setCallback(LoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized PluginLoader setListener(OnPluginsLoadedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs on the caller's thread and blocks until both loads finish. The ad control loads before
     * the analytics one, so the names come in that order; if neither loads, the array is empty.
     */
    public void load() {
        ArrayList<String> loaded = new ArrayList<>();
        if (AdvertPluginManager.getInstance().loadAdvertCtrl()) {
            loaded.add(PluginRegistry.ADVERT);
        }
        if (AnalysePluginManager.getInstance().loadAnalyseCtrl()) {
            loaded.add(PluginRegistry.ANALYSE);
        }
        String[] names = loaded.toArray(new String[0]);
        LoadCallback loadCallback;
        OnPluginsLoadedListener loadedListener;
        // Taking and clearing under the lock means a setter called while loading runs is kept for
        // the next load, and no listener is told twice.
        synchronized (this) {
            loadCallback = callback;
            loadedListener = listener;
            callback = null;
            listener = null;
        }
        // The listener is told before the callback, and both get the same array.
        if (loadedListener != null) {
            loadedListener.onPluginsLoaded(names);
        }
        if (loadCallback != null) {
            loadCallback.onLoaded(names);
        }
    }

    public interface LoadCallback {
        void onLoaded(String... pluginName);
    }

    public interface OnPluginsLoadedListener {
        void onPluginsLoaded(String... pluginArr);
    }
}
