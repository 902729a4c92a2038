package com.android.sns.sdk.msg;

/**
 * A part of the SDK that hears the game's messages through MessageDispatch.
 */
public interface IMessageReceiver {
    boolean canHandleMessage(ICommunicateIDMessage msg);

    String callbackResult(ICommunicateIDMessage msg);

    String[] callbackArrayResult(ICommunicateIDMessage msg);

    void receiveMsg(MessageDelivery delivery);
}
