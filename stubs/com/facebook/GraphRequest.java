// Stand-in for the Facebook SDK's Graph request: answers on the main thread from the token's user
// ("me" or the user's id, optionally one edge such as "me/friends"), instead of a Graph server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", r -> callback.onCompleted(
                r.getJSONObject() == null ? null : r.getJSONObject().optJSONArray("data"), r));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * The answer is built on the main thread when the post runs, whereas the SDK fetches it off
     * the main thread.
     */
    public void executeAsync() {
        Log.i("GraphRequest", "executeAsync " + path + " " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        if (token == null) return new GraphResponse(null, new FacebookRequestError(190, "An active access token is required"));
        String[] parts = (path == null ? "" : path.replaceAll("^/+", "")).split("/");
        // Only the token's own user, as "me" or its id, and one edge below it resolve; the Graph
        // API serves other ids and deeper paths from its server.
        if (parts.length > 2 || !(parts[0].equals("me") || parts[0].equals(token.getUserId()))) {
            return new GraphResponse(null, new FacebookRequestError(803, "Unknown path: " + path));
        }
        try {
            JSONObject result = new JSONObject();
            if (parts.length == 2) {
                JSONArray edge = token.user.optJSONArray(parts[1]);
                return new GraphResponse(result.put("data", edge == null ? new JSONArray() : edge), null);
            }
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                Object value = field.trim().equals("id") ? token.getUserId() : token.user.opt(field.trim());
                if (value != null) result.put(field.trim(), value);
            }
            return new GraphResponse(result, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(100, e.getMessage()));
        }
    }
}
