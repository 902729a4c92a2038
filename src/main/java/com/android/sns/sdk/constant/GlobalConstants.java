package com.android.sns.sdk.constant;

/**
 * Gateway addresses, header values and class names the SDK looks up. The gateway is the stand-in on
 * this machine's loopback (stubs/, see README).
 */
public class GlobalConstants {
    public static final String HEADER_CONTENT_ENCODING = "sns";
    public static final String HEADER_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";

    public static final String[] SERVER_URLS = {
            "http://127.0.0.1:18090/",
            "http://127.0.0.1:18090/",
            "http://127.0.0.1:18090/"
    };
    /**
     * One of SERVER_URLS, drawn at application start.
     */
    public static String FIX_SERVER_URL = SERVER_URLS[0];

    public static final String REQ_LAW_HOST = "http://127.0.0.1:18090/law/";
    public static final String REQ_PROTO_QUERY = "/proto";
    public static final String REQ_PRIVACY_QUERY = "/privacy";

    public static final String UNITY_ACTIVITY_NAME = "com.unity3d.player.UnityPlayerActivity";
    /**
     * The Unity object and method that hear the messages whose callers name no object.
     */
    public static final String UNITY_GAME_OBJECT = "SDKMessageHandler";
    public static final String UNITY_GAME_METHOD = "OnSdkMessage";

    public static final String ADVERT_PLUGIN_REMOTE = "com.android.sns.sdk.plugs.ad.ctrl.AdvertCtrlStub";
    public static final String ANALYSE_PLUGIN_REMOTE = "com.android.sns.sdk.plugs.analyse.ctrl.AnalyseCtrlStub";
}
