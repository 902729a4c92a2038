/*
 * Parses an SDK response JSON into a global config, a list of advert entries, a separate list of
 * bidding-platform entries and a list of game-set entries, then offers ID lookups over them.
 * parseEntry reads the parent's baseJson under the CONF, ADList and GameSet keys. Lookups go
 * through findEntry, which scans a list for a case-insensitive ID match. getMessageEntry tries
 * adverts before game sets.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKResponseEntry extends BaseStringEntry {

    private final static String RESPONSE_CONF = "CONF";
    private final static String RESPONSE_AD_LIST = "ADList";
    private final static String RESPONSE_GAME_SET = "GameSet";
    private ConfigEntry globalConfig;
    private ArrayList<AdvertEntry> globalAdvertList;
    private ArrayList<BiddingPlatformEntry> bidPlatformList;
    private ArrayList<GameSetEntry> globalGameSetList;


    public SDKResponseEntry(String jsonStr) {
        super(jsonStr);
    }

    public ConfigEntry getGlobalConfig() {
        return globalConfig;
    }

    public ArrayList<AdvertEntry> getGlobalAdvertList() {
        return globalAdvertList;
    }


    /**
     * Returns the first entry whose ID equals msgID ignoring case, so "ab" and "AB" match the same
     * entry; null when the list is null or nothing matches.
     */
    private IBaseMessageEntry findEntry(ArrayList<? extends IBaseMessageEntry> entries, String msgID) {
        if (entries != null) {
            for (IBaseMessageEntry baseMsgEntry : entries) {
                if (msgID.equalsIgnoreCase(baseMsgEntry.getID())) {
                    return baseMsgEntry;
                }
            }
        }
        return null;
    }

    /**
     * Entries whose ID was "851" were routed to the bidding list during parsing, so asking for
     * that ID here returns null.
     */
    public AdvertEntry getAdvertEntry(String adID) {
        if (globalAdvertList != null) {
            IBaseMessageEntry entry = findEntry(globalAdvertList, adID);
            if (entry != null && entry instanceof AdvertEntry) {
                return (AdvertEntry) entry;
            }
        }
        return null;
    }

    public ArrayList<BiddingPlatformEntry> getBidPlatformList() {
        return bidPlatformList;
    }

    public GameSetEntry getGameSetEntry(String gameID) {
        if (globalGameSetList != null) {
            IBaseMessageEntry entry = findEntry(globalGameSetList, gameID);
            if (entry != null && entry instanceof GameSetEntry) {
                return (GameSetEntry) entry;
            }
        }
        return null;
    }


    /**
     * Adverts are searched first, so an ID present in both lists resolves to the advert entry;
     * null if neither list has it.
     */
    public IBaseMessageEntry getMessageEntry(String msgID) {
        AdvertEntry advertEntry = getAdvertEntry(msgID);
        if (advertEntry != null) {
            return advertEntry;
        }
        GameSetEntry gameSetEntry = getGameSetEntry(msgID);
        if (gameSetEntry != null) {
            return gameSetEntry;
        }
        return null;
    }

    @Override
    void parseEntry() {
        super.parseEntry();
        if (baseJson != null) {
            //parse global config; it stays null when the response has no CONF object
            JSONObject confJson = JsonUtil.getJsonObject(baseJson, RESPONSE_CONF);
            if (confJson != null) {
                globalConfig = new ConfigEntry(confJson.toString());
            }
            //parse global adList
            JSONArray adArray = JsonUtil.getJsonArray(baseJson, RESPONSE_AD_LIST);
            // An absent or empty ADList leaves both lists null rather than empty, so callers of
            // the getters must handle null.
            if (adArray != null && adArray.length() > 0) {
                globalAdvertList = new ArrayList<>();
                bidPlatformList = new ArrayList<>();
                for (int m = 0; m < adArray.length(); m++) {
                    String jsonStr = JsonUtil.getObjectFromArray(adArray, m).toString();
                    AdvertEntry advertEntry = new AdvertEntry(jsonStr);
                    // Each element is parsed as an AdvertEntry first just to read its ID; one with
                    // ID "851" is re-parsed from the same JSON as a BiddingPlatformEntry and kept
                    // out of the advert list.
                    if (advertEntry.getID().equals("851")) {
                        bidPlatformList.add(new BiddingPlatformEntry(jsonStr));
                    } else {
                        globalAdvertList.add(advertEntry);
                    }
                }
            }
            //parse game
            JSONArray gsArray = JsonUtil.getJsonArray(baseJson, RESPONSE_GAME_SET);
            // An absent or empty GameSet leaves globalGameSetList null, and getGameSetEntry then
            // returns null.
            if (gsArray != null && gsArray.length() > 0) {
                globalGameSetList = new ArrayList<>();
                for (int m = 0; m < gsArray.length(); m++) {
                    String jsonStr = JsonUtil.getObjectFromArray(gsArray, m).toString();
                    globalGameSetList.add(new GameSetEntry(jsonStr));
                }
            }
        }
    }
}
