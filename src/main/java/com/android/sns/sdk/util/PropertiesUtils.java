/*
 * Loads key/value properties from the app's assets, one instance per file named <name>.properties.
 * The shared "config" instance is created empty and gets its entries only when loadFromAssets is
 * called. getPropertiesOrCreate creates, loads and caches named instances under the class lock.
 * Every load needs SnsApplicationCtrl to already hold an application context; without one it
 * reports failure and reads nothing.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.util.Log;

import com.android.sns.sdk.base.SnsApplicationCtrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties read from the assets: "config" (loaded at application start) and the
 * {@code <name>.properties} files that getPropertiesOrCreate reads on first use.
 */
public class PropertiesUtils extends Properties {

    /**
     * Built at class load with no entries; its keys appear only after loadFromAssets runs.
     */
    private static final PropertiesUtils CONFIG = new PropertiesUtils("config");
    /**
     * Keyed by the bare name, without ".properties", and used only inside the synchronized
     * getPropertiesOrCreate. Only files that loaded are stored, so a missing file is tried again
     * on every call.
     */
    private static final Map<String, PropertiesUtils> NAMED = new HashMap<>();

    private final String fileName;

    private PropertiesUtils(String name) {
        this.fileName = name + ".properties";
    }

    public static PropertiesUtils getConfigProperty() {
        return CONFIG;
    }

    /**
     * Returns the properties of assets/{@code <name>.properties}, read once and kept; null when the
     * file is absent.
     */
    public static synchronized PropertiesUtils getPropertiesOrCreate(String name) {
        PropertiesUtils props = NAMED.get(name);
        if (props == null) {
            props = new PropertiesUtils(name);
            if (!props.load()) {
                return null;
            }
            NAMED.put(name, props);
        }
        return props;
    }

    public void loadFromAssets() {
        load();
    }

    /**
     * Returns false and adds nothing when there is no context or the asset can't be opened or
     * read. On success the entries are added to any already present, so a repeat load overwrites
     * keys but never drops them.
     */
    private boolean load() {
        Context context = SnsApplicationCtrl.getInstance().getApplicationContext();
        if (context == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Read through a UTF-8 Reader; the InputStream overload of Properties.load would
            // decode the bytes as ISO-8859-1 instead.
            load(new InputStreamReader(in, "UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w("PropertiesUtils", "no " + fileName + " in assets");
            return false;
        } finally {
            // Only the asset stream needs closing, because the reader just wraps it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
