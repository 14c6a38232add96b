// Stand-in for the Unity engine's player view (the engine is not rebuilt): a plain FrameLayout,
// and UnitySendMessage prints each message to the game's side and keeps it for the host.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "unity> " + gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }

    /** Returns and forgets the messages sent so far. */
    public static List<String> takeMessages() {
        synchronized (messages) {
            List<String> taken = new ArrayList<String>(messages);
            messages.clear();
            return taken;
        }
    }
}
