// Stand-in for Unity's player, the host engine that loads this plug-in: it holds Unity's current
// activity and receives the messages that the plug-in sends to the game's C#.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * What Unity received, oldest first, each as {gameObject, methodName, message}.
     */
    public static final List<String[]> received = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("Unity <- " + gameObject + "." + methodName + "(" + message + ")");
        received.add(new String[]{gameObject, methodName, message});
    }
}
