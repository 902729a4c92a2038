/*
 * Process-wide store for parsed configuration and lookup caches: the pre-config, the age entry,
 * the server response, ID and law maps, a keyword list and a few status flags. Callers push data
 * in through the cache methods and setters and read it back through getters. Those getters return
 * 0, -1, "" or false when nothing suitable is cached. The version and login lookups read through
 * the cached pre-config's ConfigEntry. For the dialog flag, a cached server response with a global
 * config takes priority.
 */
package com.android.sns.sdk.entry;

import android.util.ArrayMap;

import com.android.sns.sdk.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class GlobalEntryHolder {
    private final static String TAG = "GlobalEntryHolder";
    private PreConfigEntry preConfig;
    private AgeAppropriateEntry ageEntry;
    private SDKResponseEntry entryCache;
    private ArrayMap<String, String> idHolder;
    private ArrayMap<String, String> lawHolder;
    private ArrayList<String> keywordList;
    private boolean legal;
    private boolean sdkInitDone;
    private boolean isNewGame;
    private long launchTime;

    /**
     * The instance is created the first time this holder class is accessed, which happens in
     * getInstance.
     */
    private static class EntryHolder {
        private static volatile GlobalEntryHolder holder = new GlobalEntryHolder();
    }

    public static final GlobalEntryHolder getInstance() {
        return EntryHolder.holder;
    }

    private GlobalEntryHolder() {
        this.legal = false;
        this.sdkInitDone = false;
        this.isNewGame = false;
        this.launchTime = 0L;
        // During the first creation the holder field is still null, so this check passes. Any
        // later construction, for example through reflection, throws.
        if (null != EntryHolder.holder)
            throw new RuntimeException("class not allow new instance");
        this.idHolder = new ArrayMap<>();
        this.lawHolder = new ArrayMap<>();
    }

    public void cacheAgeAppropriate(AgeAppropriateEntry entry) {
        this.ageEntry = entry;
    }

    public void cacheKeyword(JSONArray array) {
        // Replaces the whole list on each call. Until this is called the list is null, and the
        // lookups report nothing found.
        this.keywordList = JsonUtil.getStringList(array);
    }

    public ArrayList<String> getKeywordList() {
        return this.keywordList;
    }

    public void cachePreConfig(PreConfigEntry entry) {
        this.preConfig = entry;
    }

    public void cacheConfig(SDKResponseEntry responseEntry) {
        this.entryCache = responseEntry;
    }

    public void cacheID(String key, String id) {
        if (null != this.idHolder)
            this.idHolder.put(key, id);
    }

    public void cacheLaw(String key, String lawUrl) {
        this.lawHolder.put(key, lawUrl);
    }

    public boolean isSdkInitDone() {
        return sdkInitDone;
    }

    public void setSdkInitDone(boolean sdkInitDone) {
        this.sdkInitDone = sdkInitDone;
    }

    public PreConfigEntry getPreConfig() {
        return preConfig;
    }

    public SDKResponseEntry getResponseCache() {
        return entryCache;
    }

    /**
     * False when no keyword list is cached. Matching uses exact equals.
     */
    public boolean isValuable(String text) {
        return null != keywordList && keywordList.contains(text);
    }

    public int valuableIndex(String text) {
        // Returns the first position of text, or -1 if it is absent. For example, in
        // ["a","b","a"], "a" gives 0.
        if (isValuable(text))
            return keywordList.indexOf(text);
        return -1;
    }

    public AgeAppropriateEntry getAgeAppropriate() {
        return this.ageEntry;
    }

    public int getLastProtoVersion(String type) {
        // type is compared only when a pre-config with a ConfigEntry is cached, and in that case
        // it must not be null. Values other than "privacy" and "proto" give 0.
        if (null != this.preConfig && null != preConfig.getPreConfig()) {
            if (type.equals("privacy"))
                return preConfig.getPreConfig().getLastPrivacyVer();
            if (type.equals("proto"))
                return preConfig.getPreConfig().getLastProtoVer();
            return 0;
        }
        return 0;
    }

    public int useThirdLogin() {
        if (null != this.preConfig && null != preConfig.getPreConfig()) {
            return preConfig.getPreConfig().getUseThirdLogin();
        }
        return 0;
    }

    public boolean isNewGame() {
        return isNewGame;
    }

    public void setIsNewGame(boolean isNewGame) {
        this.isNewGame = isNewGame;
    }

    /**
     * Until this is called, getLaunchTime returns 0. The value is wall-clock milliseconds.
     */
    public void saveLaunchTime() {
        this.launchTime = System.currentTimeMillis();
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public String getIDCache(String flag) {
        // Returns "" for a missing key, but a key that was cached with a null id returns null.
        if (null != this.idHolder && this.idHolder.containsKey(flag))
            return this.idHolder.get(flag);
        return "";
    }

    public String getLaw(String lawName) {
        if (null != this.lawHolder && this.lawHolder.containsKey(lawName))
            return this.lawHolder.get(lawName);
        return "";
    }

    public boolean isSpDialog() {
        boolean defaultValue = false;
        PreConfigEntry preConfigEntry = GlobalEntryHolder.getInstance().getPreConfig();
        if (preConfigEntry != null) {
            ConfigEntry configEntry = preConfigEntry.getPreConfig();
            if (configEntry != null) {
                defaultValue = configEntry.isSpDialog();
            }
        }
        SDKResponseEntry config = GlobalEntryHolder.getInstance().getResponseCache();
        // A server response with a global config overrides the pre-config value. For example,
        // pre-config true and response false gives false.
        if (config == null || config.getGlobalConfig() == null) {
            return defaultValue;
        } else {
            return config.getGlobalConfig().isSpDialog();
        }
    }
}
