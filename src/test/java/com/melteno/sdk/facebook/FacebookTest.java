/*
 * Checks the Facebook bridge installed through UnityFB: login answered through an activity result,
 * graph and friends requests answered from the signed-in user's data, and an app event log line.
 * The listener and its record are static; setUp clears the record, installs a new Impl and adds
 * the listener before each test. The login helper checks the requested permissions and feeds the
 * given result code and answer back through UnityFB.onActivityResult.
 */
package com.melteno.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralerix.melteno.template.FacebookException;
import com.dralerix.melteno.template.FacebookListener;
import com.dralerix.melteno.template.UnityFB;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Static so the static anonymous listener can write to it; each entry is one callback as text.
     */
    private static final List<String> heard = new ArrayList<>();
    private static final FacebookListener listener = new FacebookListener() {
        public void onLoginDidSuccess(String accessToken) {
            heard.add("login:" + accessToken);
        }

        public void onLoginDidCancel() {
            heard.add("cancel");
        }

        public void onLoginError(FacebookException error) {
            heard.add("error:" + error.getMessage());
        }

        public void onGraphRequestResult(String path, JSONObject result, FacebookException error) {
            heard.add("graph:" + path + ":" + result + ":" + (error == null ? null : error.getMessage()));
        }

        public void onFetchFriendsResult(JSONArray friends, FacebookException error) {
            heard.add("friends:" + friends + ":" + error);
        }
    };
    private ShadowActivity activity;

    @Before
    public void setUp() {
        heard.clear();
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        activity = shadowOf(Robolectric.buildActivity(Activity.class).setup().get());
        UnityFB.getInstance().setImpl(new Impl());
        UnityFB.getInstance().addListener(listener);
    }

    /** The game logs in; the sign-in service answers through the activity result the game activity forwards. */
    private void login(int resultCode, Intent answer) {
        UnityFB.login("");
        ShadowLooper.idleMainLooper();
        // The login is started for a result, and its intent must ask for public_profile, email and
        // user_friends in that order.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals("[public_profile, email, user_friends]", started.intent.getStringArrayListExtra("permissions").toString());
        // Passing the started request code back ties the answer to this login.
        UnityFB.onActivityResult(started.requestCode, resultCode, answer);
    }

    @Test
    public void loginGivesTheTokenAndCancelIsHeard() {
        login(Activity.RESULT_OK, new Intent().putExtra("id", "1001").putExtra("name", "Ann"));
        assertTrue(UnityFB.isLogin());
        // The token given to the callback is the one getToken returns afterwards.
        assertEquals(List.of("login:" + UnityFB.getToken()), heard);

        login(Activity.RESULT_CANCELED, null);
        // The cancel is appended after the first login's entry.
        assertEquals("cancel", heard.get(1));
    }

    @Test
    public void graphRequestAndFriendsAnswerFromTheSignedInUser() {
        // The friends extra is a JSON array string that fetchFriends later returns unchanged.
        login(Activity.RESULT_OK, new Intent().putExtra("id", "1001").putExtra("name", "Ann")
                .putExtra("friends", "[{\"id\":\"7\",\"name\":\"Bo\"}]"));
        heard.clear();
        UnityFB.graphRequest("me", "{\"fields\":\"id,name\"}");
        UnityFB.graphRequest("2002/photos", null);
        UnityFB.fetchFriends("", 10);
        ShadowLooper.idleMainLooper();
        // Entries follow call order: "me" returns the id and name from login with no error, the
        // unknown path gives a null result and an "Unknown path" message, and friends come back
        // with a null error.
        assertEquals(List.of("graph:me:{\"id\":\"1001\",\"name\":\"Ann\"}:null",
                "graph:2002/photos:null:Unknown path: 2002/photos",
                "friends:[{\"id\":\"7\",\"name\":\"Bo\"}]:null"), heard);
    }

    @Test
    public void appEventReachesTheSdk() {
        UnityFB.logEventAchievedLevel("5");
        ShadowLooper.idleMainLooper();
        // The event name and its parameter Bundle are logged under the FacebookAppEvents tag.
        assertEquals("achieved_level Bundle[{level=5}]", ShadowLog.getLogsForTag("FacebookAppEvents").get(0).msg);
    }
}
