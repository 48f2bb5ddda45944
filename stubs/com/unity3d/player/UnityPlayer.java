/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer); the engine itself is not rebuilt.
 * It is a plain view group the activity shows, runs render-thread actions on the main looper, and records each
 * UnitySendMessage through android.util.Log under the tag "Unity" as "object.method(payload)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";
    public static Activity currentActivity;
    private final Handler renderThread = new Handler(Looper.getMainLooper());

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        Log.i(TAG, gameObject + "." + method + "(" + payload + ")");
    }

    public void queueGLThreadEvent(Runnable action) {
        renderThread.post(action);
    }

    public void pause() {
        Log.d("UnityPlayer", "pause");
    }

    public void resume() {
        Log.d("UnityPlayer", "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public void newIntent(Intent intent) {
        currentActivity.setIntent(intent);
    }

    public void destroy() {
        renderThread.removeCallbacksAndMessages(null);
        currentActivity = null;
        Log.d("UnityPlayer", "destroy");
    }
}
