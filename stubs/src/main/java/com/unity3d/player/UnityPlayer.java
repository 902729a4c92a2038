// Stand-in for Unity's player (not Unity's code): the SDK reaches UnitySendMessage by reflection, and
// this keeps and prints every message it sends to the game.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /**
     * Every message sent, oldest first, as {object, method, message}.
     */
    public static final List<String[]> SENT = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        SENT.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
    }
}
