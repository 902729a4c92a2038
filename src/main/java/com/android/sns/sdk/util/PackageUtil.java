/*
 * Reads facts about the host app from PackageManager: meta-data values, label and version name,
 * plus a channel check built on the "channel" meta-data value. Lookup failures give "" instead of
 * an exception, so callers can compare the text without null checks.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.sns.sdk.base.SnsApplicationCtrl;

/**
 * The app's own package facts: manifest meta-data (companyID, appID, channel), label and version.
 */
public class PackageUtil {

    /**
     * The meta-data value as text (numbers come back as Integer); "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns any stored type into text; e.g. an integer 1001 in the
                // manifest gives "1001". A key with no value falls through to "".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // loadLabel resolves a resource label, or falls back to the package name when the app sets
        // none.
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Whether the "channel" meta-data names this channel (ignoring case).
     */
    public static boolean isTargetChannel(Context context, String channel) {
        // getMetaData returns "" rather than null, so this call cannot throw; a null context or a
        // null channel gives false.
        return context != null && getMetaData(context, "channel").equalsIgnoreCase(channel);
    }

    public static boolean isHuaweiChannel() {
        // The context comes from SnsApplicationCtrl, and while it is null the answer is false.
        return isTargetChannel(SnsApplicationCtrl.getInstance().getApplicationContext(), "huawei");
    }
}
