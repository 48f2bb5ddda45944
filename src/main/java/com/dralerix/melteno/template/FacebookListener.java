package com.dralerix.melteno.template;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results of the Facebook backend. A null error means success.
 */
public interface FacebookListener {
    void onLoginDidSuccess(String accessToken);

    void onLoginDidCancel();

    void onLoginError(FacebookException error);

    void onGraphRequestResult(String path, JSONObject result, FacebookException error);

    void onFetchFriendsResult(JSONArray friends, FacebookException error);
}
