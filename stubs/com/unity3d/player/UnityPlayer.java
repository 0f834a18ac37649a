// Stand-in for Unity's player: Unity is a whole engine and is not rebuilt here. It logs each message
// under the tag "Unity" instead of handing it to a GameObject.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
