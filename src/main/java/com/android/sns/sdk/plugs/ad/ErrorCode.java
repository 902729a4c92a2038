/*
 * Ad error codes with a number and a short text. The 1001–1009 codes come from channel adapters,
 * and the 2001–2005 codes from the SDK's own checks before a request.
 */
package com.android.sns.sdk.plugs.ad;

/**
 * Why an advert request failed, or how a bid compared.
 */
public enum ErrorCode {
    CUSTOM_NOT_SUPPORT_PLACEMENT(1001, "no adapter for this channel"),
    CUSTOM_ID_IGNORE(1002, "channel id ignored"),
    CUSTOM_ID_NOT_MATCH(1003, "channel id does not match the app"),
    CUSTOM_INIT_ERROR(1004, "ad sdk not initialized"),
    CUSTOM_NO_FILL(1005, "no fill"),
    CUSTOM_INTERNAL_ERROR(1006, "ad sdk internal error"),
    /**
     * These three report how a bid's ecpm compared with the floor, not a failed request.
     */
    CUSTOM_HIGH_ECPM(1007, "ecpm above the floor"),
    CUSTOM_LOW_ECPM(1008, "ecpm below the floor"),
    CUSTOM_NORMAL_ECPM(1009, "ecpm at the floor"),
    SDK_EMPTY_ADVERT(2001, "advert has no channel"),
    SDK_AD_DISABLE(2002, "advert disabled"),
    SDK_IN_PROTECTED(2003, "in protected time"),
    SDK_REQ_FREQUENT(2004, "request too frequent"),
    SDK_CHANNEL_ID_EMPTY(2005, "channel id empty");

    /**
     * Numeric code for reporting; msg is its readable text.
     */
    private final int code;
    private final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
