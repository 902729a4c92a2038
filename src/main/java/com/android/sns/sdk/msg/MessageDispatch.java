/*
 * Routes messages from the game into the SDK and sends results or notifications back to Unity.
 * Each dispatch call first turns the raw event ID and two string arguments into a typed message
 * through MessageTranslator. It then either queues one delivery per registered receiver, or asks
 * receivers in registration order for a result and returns the first usable one. The singleton's
 * receiver list is shared by all three dispatch paths, so a receiver must be registered before a
 * dispatch can reach it. The send methods only forward to ReflectHelper.Unity.
 */
package com.android.sns.sdk.msg;

import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息转换器
 *
 * 类似于信息中转器，所有信息通过它进行转换输出。
 * 主要是可以调用Unity3D中的Object对象来触发事件。
 * 主要分为三种处理方式：
 *
 * 纯消息分发，无返回
 * 消息分发 + 返回字符串结果
 * 消息分发 + 返回字符串数组结果
 *
 */
public final class MessageDispatch {
    private static final String TAG = "GameMsgDispatch";
    private static final String DEFAULT_AD_AND_SET_RETURN = "0,0,0";

    private ArrayList<IMessageReceiver> receivers;

    /**
     * The instance is created when TransferHolder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class TransferHolder {
        //静态内部类持有唯一实例
        private static volatile MessageDispatch TRANSFER = new MessageDispatch();
    }

    //单例加载实例
    public static MessageDispatch getInstance() {
        return TransferHolder.TRANSFER;
    }

    //私有构造
    private MessageDispatch() {
        receivers = new ArrayList<>();
        // While the holder is initialising, TRANSFER is still null, so the first construction
        // passes; any later construction, such as through reflection, finds it set and throws.
        if (TransferHolder.TRANSFER != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public void registerReceiver(IMessageReceiver receiver) {
        // Duplicates by equals are ignored, so a receiver registered twice still gets each message
        // once.
        if (receivers != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    //执行消息接收
    public void dispatchMessage(String eventID, String GMSG1, String GMSG2) {
        // A GMSG equal to "strNull" in any case becomes an empty string; the translator then
        // replaces any value that fails isNotEmptyString with "" as well.
        ICommunicateIDMessage message = MessageTranslator.translateMessage(eventID,
                StringUtil.isNotEmptyString(GMSG1) && "strNull".equalsIgnoreCase(GMSG1) ? "" : GMSG1,
                StringUtil.isNotEmptyString(GMSG2) && "strNull".equalsIgnoreCase(GMSG2) ? "" : GMSG2);
        for (IMessageReceiver receiver : receivers) {
            // Every delivery shares the same message object and Bundle, so a receiver that changes
            // the Bundle can affect what later receivers see.
            MessageDelivery delivery = new MessageDelivery(message, receiver);
            MsgDeliverQueue.getInstance().add(delivery);
        }
    }

    /**
     * 接收消息并返回一个String数组结果。
     *
     * @param eventID  消息ID
     * @param GMSG1 消息参数一
     * @param GMSG2 消息参数二
     * @return 第一个非空的接收者结果，没有则返回空数组
     */
    public String[] dispatchMessageForArrayResult(String eventID, String GMSG1, String GMSG2) {
        ICommunicateIDMessage message = MessageTranslator.translateMessage(eventID,
                StringUtil.isNotEmptyString(GMSG1) && "strNull".equalsIgnoreCase(GMSG1) ? "" : GMSG1,
                StringUtil.isNotEmptyString(GMSG2) && "strNull".equalsIgnoreCase(GMSG2) ? "" : GMSG2);
        for (IMessageReceiver receiver : receivers) {
            // The first non-null array wins and later receivers are not asked; if all return null
            // the caller gets an empty array, never null.
            String[] info = receiver.callbackArrayResult(message);
            if (info != null) {
                return info;
            }
        }
        return new String[0];
    }

    //执行消息接收，并返回String结果
    public String dispatchMessageForResult(String eventID, String GMSG1, String GMSG2) {
        ICommunicateIDMessage message = MessageTranslator.translateMessage(eventID,
                StringUtil.isNotEmptyString(GMSG1) && "strNull".equalsIgnoreCase(GMSG1) ? "" : GMSG1,
                StringUtil.isNotEmptyString(GMSG2) && "strNull".equalsIgnoreCase(GMSG2) ? "" : GMSG2);
        for (IMessageReceiver receiver : receivers) {
            String result = receiver.callbackResult(message);
            // A null or empty result is skipped; if no receiver gives a non-empty string, "0,0,0"
            // is returned as the default.
            if (StringUtil.isNotEmptyString(result)) {
                return result;
            }
        }
        return DEFAULT_AD_AND_SET_RETURN;
    }

    //Unity调用SDK传入游戏关卡进度，这里只组装参数，并未提交
    public void getGameProgress(String type, String scene, String event, String pass, String fail) {
        Map<String, String> typeObj = new HashMap<>();
        typeObj.put("type_id", type);
        typeObj.put("content", scene);
        typeObj.put("event", event);
        typeObj.put("event2", pass);
        typeObj.put("event3", fail);
    }


    //Java向Unity发送信息
    //unityObj Unity3D 游戏对象名
    //funcName 脚本方法名
    //param 字符串参数
    public void sendMessageToUnity(String unityObj, String funcName, String param) {
        ReflectHelper.Unity.sendMessageToUnity(unityObj, funcName, param);
    }

    public void sendMessageToUnity(String unityObj, String param) {
        ReflectHelper.Unity.sendMessageToUnity(unityObj, param);
    }

    /**
     * 简单版本的发送消息到Unity
     *
     * @param unityObj 游戏对象 (eg SDKMessageHandler)
     * @param param    附加参数
     */
    public void sendSimpleMessageToUnity(String unityObj, String param) {
        ReflectHelper.Unity.sendMessageToUnity(unityObj, param);
    }

    /**
     * Unlike the two-argument sendMessageToUnity forms, this overload and the three-argument one
     * below call sendMessageToUnityNew.
     */
    public void sendSimpleMessageToUnity(String param) {
        ReflectHelper.Unity.sendMessageToUnityNew(param);
    }

    /**
     * 简单版本的发送消息到Unity
     *
     * @param unityObj 游戏对象 (eg SDKMessageHandler)
     * @param funcName 游戏方法 (eg grantRewardSuccess)
     * @param param    附加参数
     */
    public void sendSimpleMessageToUnity(String unityObj, String funcName, String param) {
        ReflectHelper.Unity.sendMessageToUnityNew(unityObj, funcName, param);
    }

    /**
     * 发送公司信息到Unity
     * */
    public void sendCompanyInfoToUnity(String key) {
        ReflectHelper.Unity.sendCompanyToUnity(key);
    }


}
