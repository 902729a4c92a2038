/*
 * Turns a raw event ID and two game strings into a typed ICommunicateIDMessage for the dispatcher.
 * A static table built from the DefiniteMsg enum maps fixed ID strings to constants.
 * translateMessage checks that table first, and otherwise parses the ID as an integer and picks a
 * message class by numeric range. Both strings are stored in a Bundle under GameMSG1 and GameMSG2.
 * Every message class returns its ID both as a string and as an int, using the same parse, which
 * yields -1 for non-numeric IDs.
 */
package com.android.sns.sdk.msg;

import android.os.Bundle;
import android.util.ArrayMap;

import com.android.sns.sdk.util.StringUtil;

/**
 * 消息转换工具类
 * <p>
 * 用于对客户端与sdk的交流信息进行处理
 */
public final class MessageTranslator {
    private static final int UNACCEPTABLE_MSG = -1;

    public static final String BUNDLE_KEY_MESSAGE_1 = "GameMSG1";
    public static final String BUNDLE_KEY_MESSAGE_2 = "GameMSG2";

    /**
     * Filled once in the static block below from every enum constant, keyed by its ID string.
     */
    private static ArrayMap<String, DefiniteMsg> valueMap = new ArrayMap<String, DefiniteMsg>();

    static {
        DefiniteMsg[] msgs = DefiniteMsg.values();
        // If two constants shared an ID, the later one would overwrite the earlier in the map, so
        // IDs must stay unique.
        for (DefiniteMsg msg : msgs) {
            valueMap.put(msg.getMessageID(), msg);
        }
    }

    /**
     * Throwing here blocks even reflective instantiation; all members are static.
     */
    private MessageTranslator() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * 转换客户端传过来消息为对应的ICommunicateIDMessage
     *
     * @param eventID 消息ID
     * @param GMSG1   游戏附加信息1
     * @param GMSG2   游戏附加信息2
     * @return 按消息ID分类后的消息对象
     */
    public static ICommunicateIDMessage translateMessage(String eventID, String GMSG1, String GMSG2) {
        Bundle bundle = new Bundle();
        // Null or empty extras become "", so getString on either key returns a non-null string.
        GMSG1 = StringUtil.isNotEmptyString(GMSG1) ? GMSG1 : "";
        GMSG2 = StringUtil.isNotEmptyString(GMSG2) ? GMSG2 : "";
        bundle.putString(BUNDLE_KEY_MESSAGE_1, GMSG1);
        bundle.putString(BUNDLE_KEY_MESSAGE_2, GMSG2);

        // The definite table is checked before the numeric ranges, so "88" (SEC_50_REWARD_VIDEO)
        // becomes a DefiniteCommunityMsg even though 88 lies in the video range 50–96.
        if (isDefiniteMsg(eventID)) {
            DefiniteMsg definiteMsg = getDefiniteMsg(eventID);
            return new DefiniteCommunityMsg(definiteMsg, bundle);
        }
        // Worked cases: "30" gives PaymentMsg, "250" gives PosterMsg and "280" gives FloatIconMsg.
        // "150" is neither definite nor in a range and gives NormalMessage, as do "abc", "-5" and
        // "9999999999"; the last overflows int and so parses to -1.
        int msgId = parseInteger(eventID);
        if (msgId >= 0 && msgId <= 49) {
            return new PaymentMsg(eventID, bundle);
        } else if (msgId >= 50 && msgId <= 96) {
            return new VideoMsg(eventID, bundle);
        } else if (msgId >= 200 && msgId <= 269) {
            return new PosterMsg(eventID, bundle);
        } else if (msgId >= 270 && msgId <= 299) {
            return new FloatIconMsg(eventID, bundle);
        } else {
            return new NormalMessage(eventID, bundle);
        }
    }

    /**
     * 获取明确消息
     *
     * @param key 消息ID
     * @return 对应的明确消息，不存在则为null
     */
    public static DefiniteMsg getDefiniteMsg(String key) {
        return MessageTranslator.valueMap.get(key);
    }

    /**
     * 判断是否为明确信息
     *
     * @param key 消息ID
     * @return 是否为明确消息
     */
    public static boolean isDefiniteMsg(String key) {
        // The size check only guards an empty table; since the static block fills it from the
        // enum, the result comes from containsKey.
        if (MessageTranslator.valueMap != null && MessageTranslator.valueMap.size() > 0) {
            return MessageTranslator.valueMap.containsKey(key);
        }
        return false;
    }

    //从字符串解析整型数，解析失败即返回-1 避免出现crash
    private static int parseInteger(String number) {
        try {
            // Integer.valueOf throws NumberFormatException for null, non-digit text or values
            // outside the int range, and all of these map to -1; a genuine "-1" also returns -1,
            // so the two cannot be told apart.
            return Integer.valueOf(number);
        } catch (NumberFormatException e) {
            return UNACCEPTABLE_MSG;
        }
    }


    /**
     * 明确的消息枚举，所用明确的消息指令都应该在其中找到，以便于闭包维护
     * 格式为 消息名称(消息ID)
     */
    public enum DefiniteMsg {
        /**
         * Declaration order does not follow ID order ("88" sits among the 10x IDs, "132" before
         * "130"); translation looks constants up only by their ID string.
         */
        CUSTOMER_SERVICE("100"),
        COMPENSATE_ORDER("101"),
        FIRST_SPLASH("103"),
        TOP_BANNER_ON("104"),

        INTERSTITIAL_GAME_PAUSE_105("105"),

        SEC_50_INTERSTITIAL("106"),
        SEC_50_REWARD_VIDEO("88"),
        INTERSTITIAL_MAIN_SCENE_107("107"),
        INTERSTITIAL_SELECT_SCENE("108"),
        INTERSTITIAL_CANCEL_PAYMENT("109"),
        INTERSTITIAL_GIVE_UP_REBORN("110"),
        INTERSTITIAL_EXIT_GAME("111"),
        INVISIBLE_BANNER_VIEW("112"),
        INTERSTITIAL_LOADING_SCENE("113"),
        INTERSTITIAL_SCENE_PASS("114"),
        ADVERT_FAIL("115"),
        INTERSTITIAL_RESERVE_01("118"),
        INTERSTITIAL_RESERVE_02("119"),
        INTERSTITIAL_MAIN_SCENE_120("120"),
        INTERSTITIAL_GAME_PAUSE_121("121"),
        INTERSTITIAL_GAME_SUMMARY("122"),
        INTERSTITIAL_RESERVE_03("123"),
        BOTTOM_BANNER_ON("126"),
        SCREEN_REST("132"),
        CONVERT_CODE("130"),
        INTERSTITIAL_SCENE_PASS_FAIL("131"),
        INTERSTITIAL_NEXT_SCENE("133"),
        SCREEN_REST_RETURN_GAME("151"),
        SDK_RESUME_GAME("153"),
        PRIVACY_POLICY_CHECK_CTRL("400"),
        CHANNEL_LOGIN("500"),
        /**
         * Deprecated constants stay in values(), so their IDs are still in the table and still
         * translate to DefiniteCommunityMsg.
         */
        @Deprecated
        GET_CHANNEL_ID("600"),
        SDK_INIT("800"),
        SDK_INIT_SUCCESS("801"),
        APP_RECOMMEND_BTN_ID("900"),
        NOT_GAME_CENTER_START("901"),
        MORE_RECOMMEND_GAME("902"),
        SPLASH_IN_GAMING("903"),
        VISIBLE_GAME_AGE_GRADE_ICON("904"),
        INVISIBLE_GAME_AGE_GRADE_ICON("905"),
        CLOSE_NATIVE_FRAME_ADVERT("906"),
        LINK_STORE_COMMENT("907"),
        TOAST_FULL_STAR_COMMENT("908"),
        TOAST_PRIVACY_POLICY("909"),
        TOAST_PROTO_POLICY("910"),
        TOAST_ABOUT_INFO("911"),
        RETURN_FORM_FIRST_SCENE("1007"),
        RETURN_FORM_NORMAL_SCENE("1008"),
        INVISIBLE_POSTER_VIEW("917"),
        AU_WAKE_UP("190"),
        SEC_SPLASH("191"),
        GET_APP_COMPANY_ID("914"),
        GET_LOGO_URL_ARRAY("915"),
        POST_GAME_POINT("916"),
        CANCEL_MESSAGE("912"),
        EXIT_GAME("913"),


        @Deprecated
        GET_AND_RE("1000"),
        @Deprecated
        U3D_CTRL_POSTER_CLICK("1001"),
        @Deprecated
        U3D_CTRL_POSTER_CLOSE("1002");


        /**
         * The string key used by valueMap; every ID here is numeric, so asMessageIDToInt gives its
         * number rather than -1.
         */
        private final String ID;

        DefiniteMsg(String v) {
            this.ID = v;
        }

        public String getMessageID() {
            return ID;
        }
    }



    //=========================================================================================== Communicate Message 接口实现

    //基础消息ID接口实现
    private static class BaseIDMessage implements ICommunicateIDMessage {
        /**
         * Keeps the raw eventID string as given, so for "07" getMessageID returns "07" while
         * asMessageIDToInt returns 7.
         */
        private final String ID;
        private final Bundle bundleExtra;

        public BaseIDMessage(String id, Bundle ext) {
            this.ID = id;
            this.bundleExtra = ext;
        }

        @Override
        public String getMessageID() {
            return this.ID;
        }

        @Override
        public int asMessageIDToInt() {
            return parseInteger(ID);
        }

        @Override
        public Bundle getBundleExtra() {
            return bundleExtra;
        }
    }

    /*----------------------------  Normal Messages  ---
    /*----------------------------  MsgId: 其它所有未归类的消息   */
    public static class NormalMessage extends BaseIDMessage {
        /**
         * Catch-all for IDs that are neither definite nor in any numeric range, including
         * non-numeric ones.
         */
        public NormalMessage(String id, Bundle extra) {
            super(id, extra);
        }
    }

    /*- =======================||========================
    /*|  MsgId                  ||  MsgDescription       |
    /*|  DefiniteMsg中的ID       ||  明确游戏消息type      |
    /*|    0 ~ 49               ||  广告支付消息type      |
    /*|   50 ~ 96               ||  广告视频消息type      |
    /*|  200 ~ 269              ||  海报显示消息type      |
    /*|  270 ~ 299              ||  浮游Icon显示消息type  |
    /*|  其它                    ||  普通消息type          |
    /*- =======================||======================== */


    /*----------------------------  Payment Messages  ---
    /*----------------------------    MsgID   : 0 ~ 49  */
    public static class PaymentMsg extends BaseIDMessage {
        /**
         * These subclasses add nothing over BaseIDMessage; the category is carried only by which
         * class translateMessage created.
         */
        public PaymentMsg(String id, Bundle extra) {
            super(id, extra);
        }
    }

    /*----------------------------  Video Messages  ---
    /*----------------------------   MsgId: 50 ~ 96  */
    public static class VideoMsg extends BaseIDMessage {
        public VideoMsg(String id, Bundle extra) {
            super(id, extra);
        }
    }

    /*-----------------------------------  Definite Messages  ---
    /*--------------------------------------    MsgID: DefiniteMsg中的ID  */
    public static class DefiniteCommunityMsg implements ICommunicateIDMessage {
        private DefiniteMsg msg;
        private Bundle bundleExtra;

        /**
         * Only translateMessage creates these, always with a constant found in valueMap, so
         * getMessageID equals the eventID that matched.
         */
        private DefiniteCommunityMsg(DefiniteMsg msg, Bundle ext) {
            this.msg = msg;
            this.bundleExtra = ext;
        }

        @Override
        public String getMessageID() {
            return msg.getMessageID();
        }

        @Override
        public int asMessageIDToInt() {
            return parseInteger(msg.getMessageID());
        }

        @Override
        public Bundle getBundleExtra() {
            return bundleExtra;
        }
    }

    /*-----------------------------------  Poster Messages  ---
    /*--------------------------------------  MsgID: 200 ~ 269  */
    public static class PosterMsg extends BaseIDMessage {
        public PosterMsg(String id, Bundle extra) {
            super(id, extra);
        }
    }

    /*-----------------------------------  FloatIcon Messages  ---
    /*--------------------------------------    MsgID: 270 ~ 299  */
    public static class FloatIconMsg extends BaseIDMessage {
        public FloatIconMsg(String id, Bundle extra) {
            super(id, extra);
        }
    }

}
