/*
 * Holds global SDK switches parsed from JSON, such as the ad switch, the third-party login mode
 * and delay, the request blocking interval and a dialog flag. After the base fields, the nested
 * OSSF object is parsed into a holder of two version levels. The version getters return 0 when
 * that holder is absent.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.util.JsonUtil;
import com.android.sns.sdk.util.StringUtil;

import org.json.JSONObject;

public class ConfigEntry extends BaseStringEntry {
    private final String TAG = "ConfigEntry";
    private static final String CONFIG_AD_ENABLE = "AD";
    private static final String CONFIG_USE_SL = "LTP";
    private static final String CONFIG_CHANNEL_LOGIN_DELAY = "LDT";
    private static final String CONFIG_BLOCK_REQ_INTERVAL = "RDILD";
    private static final String CONFIG_FULL_STAR_COMMENT = "FSPP";
    private static final String CONFIG_SP_DIALOG = "ISYS";
    private static final String CONFIG_OSS_EXTRA = "OSSF";
    @JsonParse(from = CONFIG_AD_ENABLE)
    private boolean globalAdEnable;
    @JsonParse(from = CONFIG_USE_SL)
    private int useThirdLogin;
    @JsonParse(from = CONFIG_CHANNEL_LOGIN_DELAY)
    private int loginTS;
    @JsonParse(from = CONFIG_FULL_STAR_COMMENT)
    private boolean fullStarComment;
    @JsonParse(from = CONFIG_BLOCK_REQ_INTERVAL)
    private int blockRequestInterval;
    @JsonParse(from = CONFIG_SP_DIALOG)
    private boolean spDialog;
    private OSSExtra ossExtra;

    /**
     * Reads yszc and yhxy as ints through the base annotation parsing, built from the OSSF
     * object's JSON text.
     */
    private class OSSExtra extends BaseStringEntry {
        private static final String CONFIG_LV_PROTO = "yhxy";
        private static final String CONFIG_LV_PRIVACY = "yszc";
        @JsonParse(from = CONFIG_LV_PRIVACY)
        private int privacyLv;
        @JsonParse(from = CONFIG_LV_PROTO)
        private int protoLv;

        private OSSExtra(String source) {
            super(source);
        }
    }

    public ConfigEntry(String source) {
        super(source);
        // This runs after the base constructor has parsed the annotated fields, so ossExtra is set
        // last. A missing or empty OSSF leaves it null.
        JSONObject object = JsonUtil.getJsonObject(this.baseJson, CONFIG_OSS_EXTRA);
        if (null != object && StringUtil.isNotEmptyString(object.toString()))
            this.ossExtra = new OSSExtra(object.toString());
    }

    public boolean isGlobalAdEnable() {
        return globalAdEnable;
    }

    public int getBlockRequestInterval() {
        return blockRequestInterval;
    }

    public int getLastPrivacyVer() {
        // A result of 0 covers both a missing OSSF object and a missing yszc key, since the int
        // default is 0.
        if (null != ossExtra)
            return ossExtra.privacyLv;
        return 0;
    }

    public int getLastProtoVer() {
        if (null != ossExtra)
            return ossExtra.protoLv;
        return 0;
    }

    public boolean toastCommentWithoutLogin() {
        return fullStarComment;
    }

    public int getUseThirdLogin() {
        return this.useThirdLogin;
    }

    public int getLoginTS() {
        return loginTS;
    }

    public boolean isSpDialog() {
        return spDialog;
    }
}
