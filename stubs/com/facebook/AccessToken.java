// Stand-in for the Facebook SDK's access token: the session a sign-in answer leaves behind.
package com.facebook;

import org.json.JSONObject;

import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;
    /** The signed-in user's profile and edges (e.g. "friends"), which Graph requests answer from. */
    final JSONObject user;
    /** A sign-in token lasts 60 days. */
    private final long expires = System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000;

    public AccessToken(String token, String userId, Set<String> permissions, JSONObject user) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " permissions:" + permissions + "}";
    }
}
