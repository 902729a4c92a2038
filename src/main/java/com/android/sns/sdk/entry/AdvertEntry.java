/*
 * Holds one advert placement's settings parsed from a JSON string. The base constructor fills the
 * annotated fields from short keys and then calls parseEntry, which builds a ChannelEntry for each
 * element of the IDS array. After that, this constructor parses the ADC object into a nested extra
 * holder. Because parseEntry runs inside the base constructor, the exposure style is already read
 * when the channels are built, so each channel is handed that style. The getters substitute
 * defaults where keys are missing, and callbackInfo packs three values into a comma-separated
 * string.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.util.JsonUtil;
import com.android.sns.sdk.util.StringUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertEntry extends BaseStringEntry implements IBaseMessageEntry {
    private final String TAG = "AdvertEntry";
    private static final String ADVERT_ENABLE = "AD";
    private static final String ADVERT_REPEAT_EXPOSURE_INTERVAL = "RDI";
    private static final String ADVERT_REQUEST_INTERVAL = "TI";
    private static final String ADVERT_PROTECT_TIME = "NT";
    private static final String ADVERT_PLACEMENT_ID = "ID";
    private static final String ADVERT_REQUEST_PROBABILITY = "SP";
    private static final String ADVERT_AFTER_PROTECT_REQ_PROBABILITY = "ALSF";
    private static final String ADVERT_CHANNEL_LIST = "IDS";
    private static final String ADVERT_EXPOSURE_STYLE = "DF";
    private static final String ADVERT_EXTRA = "ADC";
    @JsonParse(from = ADVERT_ENABLE)
    private boolean adEnable;
    @JsonParse(from = ADVERT_PLACEMENT_ID)
    private String placementID;
    @JsonParse(from = ADVERT_PROTECT_TIME)
    private int protectTime;
    @JsonParse(from = ADVERT_REQUEST_INTERVAL)
    private int requestInterval;
    @JsonParse(from = ADVERT_REPEAT_EXPOSURE_INTERVAL)
    private int repeatExposureInterval;
    @JsonParse(from = ADVERT_EXPOSURE_STYLE)
    private int exposureStyle;
    @JsonParse(from = ADVERT_REQUEST_PROBABILITY)
    private int requestProbability;
    @JsonParse(from = ADVERT_AFTER_PROTECT_REQ_PROBABILITY)
    private int afterProtectReqProbability;
    /**
     * Stays null when IDS is missing or empty. It is set during the base constructor and has no
     * initializer, so the value is not reset when subclass field setup runs afterwards.
     */
    private LinkedList<ChannelEntry> channelList;
    /**
     * Null when ADC is absent or empty, which makes both invoke getters return 0.
     */
    private AdvertExtra extra;

    /**
     * Reads IDN and DRT from the ADC object through the same annotation-driven parsing. Being an
     * inner class, it can only be built from an AdvertEntry instance.
     */
    private class AdvertExtra extends BaseStringEntry {
        private final String INVOKE_FREQUENCY = "IDN";
        private final String INVOKE_DELAY = "DRT";
        @JsonParse(from = INVOKE_FREQUENCY)
        private int invokeFrequency;
        @JsonParse(from = INVOKE_DELAY)
        private int invokeDelay;

        private AdvertExtra(String source) {
            super(source);
        }
    }

    public AdvertEntry(String source) {
        super(source);
        // Runs after super(source), so baseJson is already parsed. The extra is built only when
        // ADC yields a non-null object with non-empty text.
        JSONObject object = JsonUtil.getJsonObject(this.baseJson,ADVERT_EXTRA);
        if (null != object && StringUtil.isNotEmptyString(object.toString()))
            this.extra = new AdvertExtra(object.toString());
    }

    @Override
    void parseEntry() {
        // The annotated fields, exposureStyle included, must be filled before the loop below,
        // because each channel copies that style.
        super.parseEntry();
        JSONArray channels = JsonUtil.getJsonArray(this.baseJson, ADVERT_CHANNEL_LIST);
        if (null != channels && channels.length() > 0) {
            this.channelList = new LinkedList<>();
            for (int i = 0; i < channels.length(); i++) {
                ChannelEntry entry = new ChannelEntry(JsonUtil.getObjectFromArray(channels, i).toString());
                // A channel's fallback AP code and its use form are derived from this style, so it
                // is pushed down here instead of being read from the channel's own JSON.
                entry.setSNSPlacementExposureType(this.exposureStyle);
                this.channelList.add(entry);
            }
        }
    }

    @Override
    public String getID() {
        return this.placementID;
    }

    public int getRequestInterval() {
        return this.requestInterval;
    }

    public int getRequestProbability() {
        return this.requestProbability;
    }

    public int getExposureStyle() {
        return this.exposureStyle;
    }

    public LinkedList<ChannelEntry> getChannelList() {
        return this.channelList;
    }

    public int getProtectTime() {
        return this.protectTime;
    }

    public boolean isAdEnable() {
        return this.adEnable;
    }

    public int getRepeatExposureInterval() {
        return this.repeatExposureInterval;
    }

    public int getAfterProtectReqProbability() {
        // A missing or zero ALSF value is read as 100, so 0 gives 100 while 40 stays 40.
        if (this.afterProtectReqProbability == 0)
            return 100;
        return this.afterProtectReqProbability;
    }

    public int getInvokeDelay() {
        if (null != this.extra)
            return extra.invokeDelay;
        return 0;
    }

    public int getInvokeFrequency() {
        if (null != this.extra)
            return extra.invokeFrequency;
        return 0;
    }

    @Override
    public String callbackInfo() {
        StringBuilder builder = new StringBuilder();
        // The order is enable flag, request interval, invoke frequency. For example, enabled with
        // TI 30 and IDN 2 gives "1,30,2", and without ADC the last part is 0.
        builder.append(this.isAdEnable() ? "1": "0").append(",").append(this.requestInterval).append(",").append(this.getInvokeFrequency());
        return builder.toString();
    }
}
