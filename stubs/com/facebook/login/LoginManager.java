// Stand-in for the Facebook SDK's LoginManager. Sign-in is a service outside the app: login starts it
// for a result (action com.facebook.LOGIN, request code 64206, the asked permissions as an extra), and
// its answer comes back, as the user gave it, through the activity's result: RESULT_OK with the
// user's "id" (and any other profile extras; JSON arrays such as "friends" become edges) signs in,
// RESULT_CANCELED is a cancel, anything else an error (extra "error").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final String TAG = "FacebookLogin";
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    private ArrayList<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbacks.put(manager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        requested = new ArrayList<>(permissions);
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", requested), REQUEST_CODE);
        } catch (RuntimeException e) { // no activity, or no sign-in app to answer
            for (FacebookCallback<LoginResult> callback : callbacks.values()) callback.onError(new FacebookException("Log in failed: " + e));
        }
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean handleResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(manager);
        if (requestCode != REQUEST_CODE || callback == null) return false;
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(id)) {
            JSONObject user = new JSONObject();
            for (String key : data.getExtras().keySet()) {
                String value = String.valueOf(data.getExtras().get(key));
                try {
                    user.put(key, value.startsWith("[") ? new JSONArray(value) : value);
                } catch (JSONException e) {
                    Log.w(TAG, "profile field " + key + ": " + e);
                }
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, new HashSet<>(requested), user);
            AccessToken.setCurrentAccessToken(token);
            Log.i(TAG, "logged in " + token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException(data == null ? "Log in failed" : data.getStringExtra("error")));
        }
        return true;
    }
}
