package com.android.sns.sdk.msg;

import android.os.Bundle;

/**
 * A message from the game: its id and the extras GameMSG1 / GameMSG2.
 */
public interface ICommunicateIDMessage {
    String getMessageID();

    int asMessageIDToInt();

    Bundle getBundleExtra();
}
