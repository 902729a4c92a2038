/*
 * Parses a bidding platform entry: its ID plus an IDS array of channels, kept in a map keyed by
 * each channel's new AP code as text. The platform name is looked up by that ID in the "bids"
 * properties.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.util.JsonUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BiddingPlatformEntry extends BaseStringEntry {
    private final String TAG = "BiddingPlatformEntry";
    private static final String ADVERT_PLACEMENT_ID = "ID";
    private static final String ADVERT_CHANNEL_LIST = "IDS";
    @JsonParse(from = ADVERT_PLACEMENT_ID)
    private String platformID;
    private Map<String, ChannelEntry> channelEntryMap;

    public BiddingPlatformEntry(String source) {
        super(source);
    }

    @Override
    void parseEntry() {
        super.parseEntry();
        JSONArray channelList = JsonUtil.getJsonArray(this.baseJson, ADVERT_CHANNEL_LIST);
        if (null != channelList && channelList.length() > 0) {
            // Channels that share a key overwrite earlier ones, so the map keeps the last channel
            // for each AP code.
            this.channelEntryMap = new HashMap<>();
            for (int i = 0; i < channelList.length(); i++) {
                // No exposure style is set on these channels. A channel with no APN and an AP
                // other than 56 therefore resolves to 0 and is stored under "0".
                ChannelEntry entry = new ChannelEntry(JsonUtil.getObjectFromArray(channelList, i).toString());
                this.channelEntryMap.put(entry.getChannelNewAp() + "", entry);
            }
        }
    }

    public Map<String, ChannelEntry> getChannelEntryMap() {
        return channelEntryMap;
    }

    public String getPlatformName() {
        // Returns "" when the ID is empty or the properties cannot be obtained.
        if (StringUtil.isNotEmptyString(platformID)) {
            PropertiesUtils utils = PropertiesUtils.getPropertiesOrCreate("bids");
            if (null != utils)
                return utils.getProperty(platformID);
        }

        return "";
    }
}
