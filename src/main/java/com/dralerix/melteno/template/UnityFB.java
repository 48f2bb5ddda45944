/*
 * Bridges the game's static calls to the single IFacebook backend held by the singleton. setImpl
 * stores the backend and initialises it with a relay listener that forwards every callback into
 * this class's Event. String parameters from the game are turned into Bundles or permission lists
 * before they reach the backend.
 */
package com.dralerix.melteno.template;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Static facade the game calls, over one IFacebook backend. Every backend result reaches each
 * listener added with addListener. Without a backend the calls do nothing and report false / null.
 */
public class UnityFB {
    private static final UnityFB INSTANCE = new UnityFB();
    /**
     * Listeners added here survive a backend swap, because each relay installed by setImpl
     * forwards into this same Event.
     */
    private final Event<FacebookListener> event = new Event<>();
    private IFacebook impl;

    public static UnityFB getInstance() {
        return INSTANCE;
    }

    public void addListener(FacebookListener listener) {
        event.addListener(listener);
    }

    public void setImpl(IFacebook impl) {
        this.impl = impl;
        // A null backend is stored but not initialised; a replaced backend keeps the relay it was
        // given, so any result it still delivers also reaches the listeners.
        if (impl == null) return;
        // The relay passes each callback's arguments through unchanged, so listeners may be added
        // before or after setImpl.
        impl.init(new FacebookListener() {
            @Override
            public void onLoginDidSuccess(String accessToken) {
                event.notifyListeners(l -> l.onLoginDidSuccess(accessToken));
            }

            @Override
            public void onLoginDidCancel() {
                event.notifyListeners(FacebookListener::onLoginDidCancel);
            }

            @Override
            public void onLoginError(FacebookException error) {
                event.notifyListeners(l -> l.onLoginError(error));
            }

            @Override
            public void onGraphRequestResult(String path, JSONObject result, FacebookException error) {
                event.notifyListeners(l -> l.onGraphRequestResult(path, result, error));
            }

            @Override
            public void onFetchFriendsResult(JSONArray friends, FacebookException error) {
                event.notifyListeners(l -> l.onFetchFriendsResult(friends, error));
            }
        });
    }

    /**
     * The field is read again on every call, so a later setImpl takes effect from the next call
     * without any re-wiring.
     */
    private static IFacebook impl() {
        return INSTANCE.impl;
    }

    /** Parameters come from the game as a JSON object; empty or unreadable text gives an empty bundle. */
    private static Bundle bundle(String json) {
        try {
            // Example: null or "" gives an empty Bundle; {"fields":"id,name"} is converted by
            // Util.jsonToBundle; "{bad" throws, is recorded through AppContext, and the request
            // still goes out with an empty Bundle.
            return TextUtils.isEmpty(json) ? new Bundle() : Util.jsonToBundle(new JSONObject(json));
        } catch (JSONException e) {
            AppContext.recordException(e);
            return new Bundle();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (impl() != null) impl().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isFacebookAppInstalled() {
        return impl() != null && impl().isFacebookAppInstalled();
    }

    public static boolean isMessengerAppInstalled() {
        return impl() != null && impl().isMessengerAppInstalled();
    }

    public static boolean isLogin() {
        return impl() != null && impl().isLogin();
    }

    public static String getUserId() {
        return impl() == null ? null : impl().getUserId();
    }

    public static String getToken() {
        return impl() == null ? null : impl().getToken();
    }

    /** Permissions separated by commas; empty asks for the backend's defaults. */
    public static void login(String permissions) {
        // The split also trims spaces around each comma: "email , public_profile" gives [email,
        // public_profile].
        if (impl() != null) impl().login(TextUtils.isEmpty(permissions) ? null : Arrays.asList(permissions.split("\\s*,\\s*")));
    }

    public static void logout() {
        if (impl() != null) impl().logout();
    }

    public static void graphRequest(String path, String parameters) {
        if (impl() != null) impl().graphRequest(path, bundle(parameters));
    }

    public static void fetchFriends(String parameters, int limit) {
        if (impl() != null) impl().fetchFriends(bundle(parameters), limit);
    }

    /**
     * Unlike graphRequest and fetchFriends, this takes a ready Bundle and passes it through
     * unparsed.
     */
    public static void logEvent(String eventId, Bundle parameters) {
        if (impl() != null) impl().logEvent(eventId, parameters);
    }

    public static void logEventAchievedLevel(String level) {
        if (impl() != null) impl().logEventAchievedLevel(level);
    }

    public static void logEventCompletedTutorial(boolean success, String contentData) {
        if (impl() != null) impl().logEventCompletedTutorial(success, contentData);
    }
}
