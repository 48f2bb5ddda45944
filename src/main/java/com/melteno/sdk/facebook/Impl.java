/*
 * Implements IFacebook by delegating every call to the Core singleton, logging each call first
 * when logging is enabled. Login, logout, Graph requests, friend fetches and event logging are
 * handed to AppContext.run, whereas the install checks, login state, user id and token are read
 * from Core directly and returned at once. init and onActivityResult also call Core directly. Host
 * code must call init before the others and forward its activity results through onActivityResult.
 */
package com.melteno.sdk.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dralerix.melteno.template.FacebookListener;
import com.dralerix.melteno.template.IFacebook;
import com.melteno.common.AppContext;

import java.util.List;

public class Impl implements IFacebook {

    public static final String TAG = "Facebook";

    /**
     * This wrapper's own version string, the same literal logged by init; the Facebook SDK version
     * comes separately from Core.getSdkVersion.
     */
    public static String getVersion() {
        return "15.0.2.1";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Core.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(FacebookListener callback) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("init with version %s ; facebook version %s", "15.0.2.1", Core.getInstance().getSdkVersion()));
        }
        Core.getInstance().init(callback);
    }

    @Override
    public boolean isFacebookAppInstalled() {
        return Core.getInstance().isFacebookAppInstalled();
    }

    @Override
    public boolean isMessengerAppInstalled() {
        return Core.getInstance().isMessengerAppInstalled();
    }

    @Override
    public boolean isLogin() {
        return Core.getInstance().isLoggedIn();
    }

    @Override
    public String getUserId() {
        return Core.getInstance().getUserId();
    }

    @Override
    public String getToken() {
        return Core.getInstance().getToken();
    }

    @Override
    public void login(List<String> permissions) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("login with permissions %s", permissions));
        }
        // A null list passes through untouched, and Core then substitutes its default permissions.
        AppContext.run(() -> Core.getInstance().login(permissions));
    }

    @Override
    public void logout() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "logout");
        }
        AppContext.run(() -> Core.getInstance().logout());
    }

    @Override
    public void graphRequest(String path, Bundle parameters) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("graphRequest with path %s ; parameters %s", path, parameters));
        }
        AppContext.run(() -> Core.getInstance().graphRequest(path, parameters));
    }

    @Override
    public void fetchFriends(Bundle parameters, int limit) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("fetchFriends with parameters %s ; limits %d", parameters, limit));
        }
        // A positive limit reaches the friends request as its Graph "limit" (page size) parameter.
        if (limit > 0) parameters.putString("limit", String.valueOf(limit));
        // The caller's Bundle is modified in place before the handoff, so with limit 50 it keeps
        // "limit" = "50" afterwards; a limit of zero or below leaves it unchanged.
        AppContext.run(() -> Core.getInstance().fetchFriends(parameters));
    }

    @Override
    public void logEvent(String eventId, Bundle parameters) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("logEvent with eventId %s ; parameters %s", eventId, parameters));
        }
        AppContext.run(() -> Core.getInstance().logEvent(eventId, parameters));
    }

    @Override
    public void logEventAchievedLevel(String level) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("logEventAchievedLevel with level %s", level));
        }
        AppContext.run(() -> Core.getInstance().logEventAchievedLevel(level));
    }

    @Override
    public void logEventCompletedTutorial(boolean success, String contentData) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("logEventCompletedTutorial with success %s ; contentId %s", success, contentData));
        }
        // contentData is stored as the event's content id parameter by Core.
        AppContext.run(() -> Core.getInstance().logEventCompletedTutorial(success, contentData));
    }
}
