/*
 * Fans game callbacks out to two static listener sets: Listener for user level, game level,
 * account and free-form events, and ListenerEx for each level's start, complete, fail and exit.
 * Each on* call wraps its notification in a Runnable that run either executes at once or posts to
 * the Handler built by setContext. That Handler uses the main looper of AppContext's context, so
 * AppContext must hold a context before setContext is called.
 */
package com.zenbevio.melteno;

import android.os.Handler;
import android.os.Looper;

import com.melteno.common.AppContext;
import com.melteno.common.Event;

/**
 * The game reports level, account and game events through the static on* calls; each reaches the
 * registered listeners. After setContext, calls made off the main thread (Unity's thread) are
 * handed to the listeners on the main thread.
 */
public class UnityGame {
    public interface Listener {
        void onUserLevelDidChange(int userLevel);

        void onGameLevelDidChange(int gameLevel);

        void onGameEvent(String event, String params);

        void onGameAccountDidChange(String accountId);
    }

    public interface ListenerEx {
        void onLevelStart(int level);

        void onLevelComplete(int level);

        void onLevelFail(int level);

        void onLevelExit(int level);
    }

    private static final Event<Listener> listeners = new Event<>();
    private static final Event<ListenerEx> listenersEx = new Event<>();
    /**
     * Null until setContext runs; while it is null, each on* call notifies its listeners
     * synchronously on the thread that made the call.
     */
    private static Handler handler;

    public static void setContext() {
        handler = new Handler(AppContext.getContext().getMainLooper());
    }

    public static void addListener(Listener listener) {
        listeners.addListener(listener);
    }

    public static void addListener(ListenerEx listener) {
        listenersEx.addListener(listener);
    }

    private static void run(Runnable runnable) {
        // Compares loopers: a call already on the main looper runs inline, so its listeners have
        // run before the on* method returns, while a posted call runs later, after anything queued
        // before it.
        if (handler == null || handler.getLooper() == Looper.myLooper()) runnable.run();
        else handler.post(runnable);
    }

    public static void onUserLevelDidChange(int userLevel) {
        run(() -> listeners.notifyListeners(l -> l.onUserLevelDidChange(userLevel)));
    }

    public static void onGameLevelDidChange(int gameLevel) {
        run(() -> listeners.notifyListeners(l -> l.onGameLevelDidChange(gameLevel)));
    }

    public static void onGameEvent(String event, String params) {
        run(() -> listeners.notifyListeners(l -> l.onGameEvent(event, params)));
    }

    public static void onGameAccountDidChange(String accountId) {
        run(() -> listeners.notifyListeners(l -> l.onGameAccountDidChange(accountId)));
    }

    public static void onLevelStart(int level) {
        run(() -> listenersEx.notifyListeners(l -> l.onLevelStart(level)));
    }

    public static void onLevelComplete(int level) {
        run(() -> listenersEx.notifyListeners(l -> l.onLevelComplete(level)));
    }

    public static void onLevelFail(int level) {
        run(() -> listenersEx.notifyListeners(l -> l.onLevelFail(level)));
    }

    public static void onLevelExit(int level) {
        run(() -> listenersEx.notifyListeners(l -> l.onLevelExit(level)));
    }
}
