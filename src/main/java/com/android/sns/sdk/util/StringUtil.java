package com.android.sns.sdk.util;

import android.content.Context;

import com.android.sns.sdk.constant.GlobalConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String checks and the gateway addresses. Every address starts at GlobalConstants.FIX_SERVER_URL:
 * POST apis are FIX_SERVER_URL + api; the GET ones carry the company and app ids as plain query
 * parameters (preconf?cp=..&ap=..&vp=.., age?cp=..&ap=..).
 */
public class StringUtil {

    public static boolean isNotEmptyString(String value) {
        return value != null && value.length() > 0;
    }

    public static String buildRequestURL(String api) {
        return GlobalConstants.FIX_SERVER_URL + api;
    }

    public static String buildPreloadUrl(Context context, String vpnTag) {
        return GlobalConstants.FIX_SERVER_URL + "preconf?" + appQuery(context) + "&vp=" + encode(vpnTag);
    }

    public static String buildAgeUrl(Context context) {
        return GlobalConstants.FIX_SERVER_URL + "age?" + appQuery(context);
    }

    public static String formatErrorCode(int code, String msg) {
        return "code:" + code + ",msg:" + msg;
    }

    private static String appQuery(Context context) {
        return "cp=" + encode(PackageUtil.getMetaData(context, "companyID").trim())
                + "&ap=" + encode(PackageUtil.getMetaData(context, "appID").trim());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
