package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a Unity game object.
 */
public class UnityPlayerBridge {
    public static void sendMsg(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
