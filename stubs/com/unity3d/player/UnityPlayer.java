// Stand-in for Unity's UnityPlayer (the host engine can't be had here): the game's current activity,
// and each message to the game printed as one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /**
     * Stays null unless assigned; Unity sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
