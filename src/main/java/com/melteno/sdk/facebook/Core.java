/*
 * Wraps Facebook login, Graph API requests and app event logging behind one process-wide instance
 * that reports results to a single FacebookListener. init must run first: it stores the listener,
 * creates the CallbackManager, initializes the SDK if needed and registers the login callback.
 * Login results only arrive once the host forwards activity results through onActivityResult into
 * that CallbackManager. Graph requests run asynchronously and report to the stored listener, with
 * request errors mapped by convert. Event logging goes through a logger that is created lazily and
 * dropped events are skipped silently.
 */
package com.melteno.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dralerix.melteno.template.FacebookListener;
import com.melteno.common.AppContext;
import com.melteno.common.util.AppUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Core {

    public static final String TAG = "Facebook";
    /**
     * Stays null until init runs, and onActivityResult dereferences it without a check, so init
     * has to come first.
     */
    private CallbackManager callbackManager = null;
    /**
     * Filled in only by getLogger, never directly; read it through that method so the lazy
     * creation happens.
     */
    private AppEventsLogger logger = null;
    /**
     * The Graph and friends callbacks read this field when they complete, so a later init with
     * another listener also receives results of requests already in flight.
     */
    private FacebookListener callback = null;

    /**
     * Holder idiom: the nested Singleton class is loaded on the first call, and JVM class
     * initialization creates INSTANCE exactly once even under concurrent first calls.
     */
    public static Core getInstance() {
        return Core.Singleton.INSTANCE;
    }

    public FacebookListener getCallback() {
        return callback;
    }

    public String getSdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    /**
     * sdk初始化
     */
    public void init(FacebookListener callback) {
        this.callback = callback;
        // Each init call replaces the manager and registers a fresh login callback, so only the
        // manager from the latest init receives forwarded activity results.
        callbackManager = CallbackManager.Factory.create();
        if (!FacebookSdk.isInitialized())
            try {
                FacebookSdk.sdkInitialize(AppContext.getContext().getApplicationContext());
            } catch (Throwable e) {
                // A failed SDK initialization is recorded and swallowed, and init still goes on to
                // register the login callback.
                AppContext.recordException(e);
            }

        // The anonymous callback captures the init parameter rather than the field, so login
        // outcomes go to the listener given to this particular init call.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "### login onSuccess:" + loginResult);
                }
                if (callback != null) {
                    // Only the token string is handed on; user id and permissions can be read
                    // later through getUserId and the current access token.
                    callback.onLoginDidSuccess(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onCancel() {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "### login onCancel:");
                }
                if (callback != null) {
                    callback.onLoginDidCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, String.format("### login onError:%s", e));
                }
                if (callback != null) {
                    if (e != null) {
                        // Login errors always carry code -1; when the SDK passes no exception the
                        // listener gets an empty message instead.
                        callback.onLoginError(new com.dralerix.melteno.template.FacebookException(-1, e.getMessage(), e));
                    } else {
                        callback.onLoginError(new com.dralerix.melteno.template.FacebookException(-1, ""));
                    }
                }
            }
        });
    }

    public boolean isFacebookAppInstalled() {
        return AppUtil.isAppInstalled(AppContext.getContext(), "com.facebook.katana");
    }

    public boolean isMessengerAppInstalled() {
        return AppUtil.isAppInstalled(AppContext.getContext(), "com.facebook.orca");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("### onActivityResult:requestCode=%d,resultCode=%d", requestCode, resultCode));
        }
        // Feeding the result into the CallbackManager is what triggers the login callback
        // registered in init.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登陆 facebook
     */
    public void login(List<String> permissions) {
        if (permissions == null) {
            // Only null selects these three defaults; an empty list is passed to the login call
            // unchanged.
            permissions = Arrays.asList("public_profile", "email", "user_friends");
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "### login permissions:" + permissions);
        }
        Activity activity = AppContext.getInstance().getActivity();
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that has expired or whose permission set is empty counts as logged out.
        return accessToken != null && !accessToken.isExpired() && !accessToken.getPermissions().isEmpty();
    }

    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Unlike isLoggedIn, no expiry or permission check is made here, so an expired token still
        // yields its user id.
        return accessToken != null ? accessToken.getUserId() : null;
    }

    public String getToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns the raw token even if it has expired; null only when no current token exists.
        return accessToken != null ? accessToken.getToken() : null;
    }

    public void logout() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "### logout");
        }
        LoginManager.getInstance().logOut();
    }

    public void getMe() {
        // The result is reported under the fixed path "me", so the listener can tell it apart from
        // graphRequest results.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "### getMe onCompleted:" + response.toString());
                }
                if (Core.this.callback != null) {
                    // Reads the body from response rather than the parsed object argument; convert
                    // yields null when the response has no error.
                    Core.this.callback.onGraphRequestResult("me", response.getJSONObject(), convert(response.getError()));
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The path is echoed back to the listener unchanged, letting several concurrent requests be
     * matched to their responses.
     */
    public void graphRequest(final String path, Bundle parameters) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, String.format("### graphRequest %s onCompleted:%s", path, response));
                }
                if (Core.this.callback != null) {
                    Core.this.callback.onGraphRequestResult(path, response.getJSONObject(), convert(response.getError()));
                }
            }
        });
        // The caller's Bundle becomes the request's whole parameter set, so any "fields" selection
        // must be in it.
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void fetchFriends(Bundle parameters) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "### fetchFriends onCompleted:" + response.toString());
                }
                if (Core.this.callback != null) {
                    // The friends array and the converted error both reach the listener; on
                    // success the error argument is null.
                    Core.this.callback.onFetchFriendsResult(objects, convert(response.getError()));
                }
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // With no logger the event is dropped and the method returns; the error line appears only
        // when logging is enabled.
        if (getLogger() == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "getLogger() is null!");
            }
            return;
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("### logEvent %s %s", eventName, parameters));
        }
        // A null Bundle selects the name-only overload instead of passing null parameters.
        if (parameters != null) {
            getLogger().logEvent(eventName, parameters);
        } else {
            getLogger().logEvent(eventName);
        }
    }

    public void logEventAchievedLevel(String level) {
        if (getLogger() == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "getLogger() is null!");
            }
            return;
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("### logEventAchievedLevel %s", level));
        }
        Bundle params = new Bundle();
        params.putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_LEVEL, level);
        getLogger().logEvent(com.facebook.appevents.AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    /**
     * 记录 FB_EVENT_NAME_COMPLETED_TUTORIAL 事件
     */
    public void logEventCompletedTutorial(boolean success, String contentId) {
        if (getLogger() == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "getLogger() is null!");
            }
            return;
        }
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("### logEventCompletedTutorial %s %s", success, contentId));
        }
        Bundle params = new Bundle();
        // The flag is stored as an int, so true becomes 1 and false becomes 0.
        params.putInt(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        params.putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        getLogger().logEvent(com.facebook.appevents.AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    private Core() {
    }

    private static class Singleton {
        private static final Core INSTANCE = new Core();
    }

    /**
     * Built once and cached; while the SDK is uninitialized or no context exists it returns null
     * and tries again on the next call.
     */
    private AppEventsLogger getLogger() {
        if (logger == null) {
            if (FacebookSdk.isInitialized()) {
                Context context = AppContext.getContext();
                if (context != null) {
                    logger = AppEventsLogger.newLogger(context);
                }
            }
        }
        return logger;
    }

    /**
     * Carries over code, message and underlying exception; a null error gives null, which
     * listeners treat as success.
     */
    private static com.dralerix.melteno.template.FacebookException convert(FacebookRequestError error) {
        return error != null ? new com.dralerix.melteno.template.FacebookException(error.getErrorCode(), error.getErrorMessage(), error.getException()) : null;
    }
}
