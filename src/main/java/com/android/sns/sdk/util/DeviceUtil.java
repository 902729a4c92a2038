package com.android.sns.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.android.sns.sdk.entry.GlobalEntryHolder;

/**
 * Device ids. The OAID and the SDK's own uuid are the ones cached in GlobalEntryHolder (or, before
 * that, saved with SharedPreferenceUtil.saveID); "" when there is none.
 */
public class DeviceUtil {

    /**
     * The device's Android id ("" when unavailable); no phone permission is asked for an IMEI.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOAID(Context context) {
        return cachedID(context, "oaid");
    }

    public static String getUUID(Context context) {
        return cachedID(context, "uuid");
    }

    private static String cachedID(Context context, String key) {
        String id = GlobalEntryHolder.getInstance().getIDCache(key);
        if (!StringUtil.isNotEmptyString(id) && context != null) {
            id = SharedPreferenceUtil.getID(context, key);
        }
        return id == null ? "" : id;
    }
}
