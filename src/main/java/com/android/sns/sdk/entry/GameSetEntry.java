/*
 * Parses a game-set entry's ID and its BWP and BHP positions, passing 0 as the default for the
 * ints. Only these three keys are bound to fields. callbackInfo returns the fixed string "0"
 * regardless of the parsed values.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;

public class GameSetEntry extends BaseStringEntry implements IBaseMessageEntry {
    private final String TAG = "GameSetEntry";
    private static final String GAME_SET_ENABLE = "AD";
    private static final String GAME_SET_ID = "ID";
    private static final String GAME_SET_INTERVAL = "TI";
    private static final String GAME_SET_CLICK_TIMES = "TCT";
    private static final String GAME_SET_POSITION_X = "BWP";
    private static final String GAME_SET_POSITION_Y = "BHP";
    @JsonParse(from = GAME_SET_ID)
    private String id;
    @JsonParse(from = GAME_SET_POSITION_X)
    private int positionX;
    @JsonParse(from = GAME_SET_POSITION_Y)
    private int positionY;

    public GameSetEntry(String source) {
        super(source);
    }

    @Override
    public String getID() {
        return this.id;
    }

    public int getPositionX() {
        return this.positionX;
    }

    public int getPositionY() {
        return this.positionY;
    }

    @Override
    public String callbackInfo() {
        return "0";
    }
}
