package com.dralerix.melteno.template;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * A Facebook backend behind UnityFB. Results of login, Graph requests and friends fetches go to the
 * listener given to init.
 */
public interface IFacebook {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void init(FacebookListener callback);

    boolean isFacebookAppInstalled();

    boolean isMessengerAppInstalled();

    boolean isLogin();

    String getUserId();

    String getToken();

    /** null asks for the backend's default permissions. */
    void login(List<String> permissions);

    void logout();

    void graphRequest(String path, Bundle parameters);

    void fetchFriends(Bundle parameters, int limit);

    void logEvent(String eventId, Bundle parameters);

    void logEventAchievedLevel(String level);

    void logEventCompletedTutorial(boolean success, String contentData);
}
