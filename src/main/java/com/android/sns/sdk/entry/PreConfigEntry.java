/*
 * Wraps the pre-configuration JSON and, while the base constructor parses it, builds a ConfigEntry
 * from the CONF object.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import org.json.JSONObject;

public class PreConfigEntry extends BaseStringEntry {
    private static final String PRE_CONFIG = "CONF";
    private ConfigEntry preConfig;

    public PreConfigEntry(String source) {
        super(source);
    }

    @Override
    void parseEntry() {
        super.parseEntry();
        JSONObject object = JsonUtil.getJsonObject(this.baseJson, PRE_CONFIG);
        // preConfig stays null when CONF is missing, and the GlobalEntryHolder lookups then fall
        // back to their defaults.
        if (null != object)
            this.preConfig = new ConfigEntry(object.toString());
    }

    public ConfigEntry getPreConfig() {
        return preConfig;
    }
}
