package com.android.sns.sdk.msg;

/**
 * One message on its way to one receiver. It stays waiting until the receiver disbands it.
 */
public class MessageDelivery {
    private final ICommunicateIDMessage message;
    final IMessageReceiver receiver;
    private volatile boolean waiting = true;

    public MessageDelivery(ICommunicateIDMessage message, IMessageReceiver receiver) {
        this.message = message;
        this.receiver = receiver;
    }

    public ICommunicateIDMessage getMessage() {
        return message;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void disband() {
        waiting = false;
    }
}
